/*
 * Checks that the help screen replaces its info text for each topic button and that sharing opens
 * a chooser around a plain-text SEND intent.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExplicationEtPartageAppTest {

    @Test
    fun lesRubriquesRemplacentLeTexteEtLAppSePartage() {
        val activity = Robolectric.buildActivity(ExplicationEtPartageApp::class.java).setup().get()
        assertTrue(activity.texte(R.id.textInfo).startsWith("Bienvenue dans la vraie chasse au trésor"))

        // Each topic replaces the whole text rather than appending, so only its start is compared.
        activity.cliquer("La chasse LVCAT")
        assertTrue(activity.texte(R.id.textInfo).startsWith("C'est ici que la chasse la plus importante débutera."))
        activity.cliquer("Les énigmes impossibles")
        assertTrue(activity.texte(R.id.textInfo).startsWith("Vous trouverez ici les énigmes les plus compliquées"))
        activity.cliquer("Créer ou rejoindre une chasse")
        // This topic's text begins with its title followed by a space and a newline.
        assertTrue(activity.texte(R.id.textInfo).startsWith("Créer ou rejoindre une chasse \n"))

        activity.cliquer("Partager l'application")
        // The chooser wraps the real share intent, read back from EXTRA_INTENT.
        val choix = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, choix.action)
        val envoi = choix.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envoi.action)
        assertEquals("text/plain", envoi.type)
        assertEquals("Rejoins le jeu du moment, ''La vraie chasse au Trésor''!", envoi.getStringExtra(Intent.EXTRA_TEXT))
    }
}
