package com.nortavan.lavraichasseautresorOfficiel

import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun unChampTropCourtEstRefuseEtLesDeuxSontVides() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.saisir(R.id.connexionAdresseMail, "joueur@mail.example")
        activity.saisir(R.id.connexionMotDePasse, "court")

        activity.cliquer("Connexion")

        assertEquals("Erreur dans l'adresse mail et/ou le mot de passe!", ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.findViewById<EditText>(R.id.connexionAdresseMail).text.toString())
        assertEquals("", activity.findViewById<EditText>(R.id.connexionMotDePasse).text.toString())
    }
}
