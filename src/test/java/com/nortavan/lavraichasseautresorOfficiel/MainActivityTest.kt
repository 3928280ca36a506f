/*
 * Drives the sign-in screen through its two fields and the "Connexion" button, against the
 * Firebase auth available under Robolectric. Each test checks the toast, the activity started next
 * and whether MainActivity finishes. A player who is already signed in skips the form entirely.
 */
package com.nortavan.lavraichasseautresorOfficiel

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Leaves an existing account with nobody signed in, so a later sign-in has an account to
     * match.
     */
    private fun compteDeconnecte() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("marcel@mail.example", "motdepasse")
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * cliquer idles the main looper, so the auth answer and its toast are in place when this
     * returns.
     */
    private fun seConnecter(mail: String, motDePasse: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.saisir(R.id.connexionAdresseMail, mail)
        activity.saisir(R.id.connexionMotDePasse, motDePasse)
        activity.cliquer("Connexion")
        return activity
    }

    @Test
    fun seConnecterOuvreLaPagePrincipale() {
        compteDeconnecte()
        val activity = seConnecter("marcel@mail.example", "motdepasse")

        assertEquals(pagePrincipal::class.java.name, activity.suivante())
        assertTrue(activity.isFinishing)
        assertEquals("Connexion réussie!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unChampTropCourtEstRefuseEtLesDeuxSontVides() {
        // No account exists here; "court" is refused by length before any sign-in happens, and
        // both fields are emptied.
        val activity = seConnecter("joueur@mail.example", "court")

        assertEquals("Erreur dans l'adresse mail et/ou le mot de passe!", ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.texte(R.id.connexionAdresseMail))
        assertEquals("", activity.texte(R.id.connexionMotDePasse))
        assertNull(activity.suivante())
    }

    @Test
    fun unMauvaisMotDePasseEstRefuse() {
        compteDeconnecte()
        val activity = seConnecter("marcel@mail.example", "pasLeBonMotDePasse")

        assertEquals("La connexion à échoué, réessayer!", ShadowToast.getTextOfLatestToast())
        assertNull(activity.suivante())
        // A refused password leaves no user signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun unJoueurDejaConnectePasseALaPagePrincipale() {
        // Building the screen is enough: with a current user, MainActivity moves on to
        // pagePrincipal and finishes.
        joueurConnecte("Marcel")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(pagePrincipal::class.java.name, activity.suivante())
        assertTrue(activity.isFinishing)
    }
}
