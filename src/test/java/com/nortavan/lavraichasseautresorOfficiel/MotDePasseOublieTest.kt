/*
 * Checks the forgotten-password screen. A usable address sends the reset request and shows a
 * dialog titled "Mail envoyé!", whose positive button leads home. A too-short address is rejected
 * through the field's hint, and no dialog opens.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.DialogInterface
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MotDePasseOublieTest {

    @Test
    fun laDemandeEnvoyeeRameneALaConnexion() {
        val activity = Robolectric.buildActivity(motDePasseOublie::class.java).setup().get()
        activity.saisir(R.id.mailOublieText, "marcel@mail.example")

        activity.cliquer("Réinitialiser le mot de passe")
        assertEquals("Mail envoyé!", shadowOf(dialogue()).title)
        // The positive button is what starts the next screen; before it is pressed, nothing has
        // been started.
        repondre(DialogInterface.BUTTON_POSITIVE)

        // Nobody is signed in here, so home is the sign-in screen.
        assertEquals(MainActivity::class.java.name, activity.suivante())
    }

    @Test
    fun uneAdresseTropCourteEstRefusee() {
        val activity = Robolectric.buildActivity(motDePasseOublie::class.java).setup().get()
        // "a@b" is too short for the screen's check, so no request is made.
        activity.saisir(R.id.mailOublieText, "a@b")

        activity.cliquer("Réinitialiser le mot de passe")

        assertEquals("Adresse mail requise!", activity.findViewById<EditText>(R.id.mailOublieText).hint.toString())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
