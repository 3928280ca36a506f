/*
 * Tests the home screen pagePrincipal for a player created by joueurConnecte. It covers the
 * greeting, coins, grade, points and progress bar, the buttons leading to other screens, sign-out,
 * and the offer of a creator's waiting gains. The page fills and refreshes itself through delayed
 * work on the main looper, so the tests advance its clock with patienter rather than only idling.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.DialogInterface
import android.view.View

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagePrincipalTest {

    private fun ouvrir(): pagePrincipal {
        val activity = Robolectric.buildActivity(pagePrincipal::class.java).setup().get()
        // Three seconds let the page's delayed work run, so the player's values are displayed.
        patienter(3)
        return activity
    }

    @Test
    fun laPageMontreLeJoueur() {
        joueurConnecte("Marcel", points = 250, grade = 2, pieces = 5)

        val activity = ouvrir()

        assertEquals("Bienvenue Marcel", activity.texte(R.id.bienvenueJoueur))
        assertEquals("5 \n pièces", activity.texte(R.id.nombrePiece))
        assertEquals("2", activity.texte(R.id.gradeLabel))
        // At grade 2 a grade takes 500 points, so a step is 100. By gradeSup's rule, 250 points
        // are 2 steps, which the test expects drawn as barre40.
        assertEquals("Points: 250 / 500 \n Chasseur Débutant", activity.texte(R.id.afficherNiveau))
        val barre = activity.findViewById<View>(R.id.barreProgression).background
        assertEquals(R.drawable.barre40, shadowOf(barre).createdFromResId)
    }

    @Test
    fun lesBoutonsOuvrentLeursPages() {
        joueurConnecte("Marcel")
        val activity = ouvrir()
        // Maps each button's text to the screen it should start; the assertion message names the
        // button.
        val pages = mapOf(
            "La chasse LVCAT" to infoDateEtLieuChasse::class.java,
            "Énigmes impossibles" to enigmeImpossible::class.java,
            "Chasses au trésor perso" to chasseAuTresorPerso::class.java,
            "Énigme de la semaine" to enigmeHebdoQustion::class.java,
            "Trouver le coffre" to RealiteAugmente::class.java,
            "Codes bonus et contact" to pageContactEtCodeBonus::class.java,
            "Acheter des pièces" to achatPieces::class.java,
            "Aide et partage" to ExplicationEtPartageApp::class.java)

        // nextStartedActivity takes each start off the queue, so each read sees only the click
        // just made.
        for ((bouton, page) in pages) {
            activity.cliquer(bouton)
            assertEquals(bouton, page.name, activity.suivante())
        }
    }

    @Test
    fun supprimerLesPubsNeVendRienSansBoutique() {
        val uid = joueurConnecte("Marcel")
        val activity = ouvrir()

        // With no store service in the test environment, the purchase starts nothing and leaves
        // the profile unchanged.
        activity.cliquer("Supprimer les pubs")
        patienter(1)

        assertNull(activity.suivante())
        assertEquals(true, lire("users/$uid/pubAccepter"))
        assertNull(lire("users/$uid/paiement"))
    }

    @Test
    fun seDeconnecterRameneALaConnexion() {
        joueurConnecte("Marcel", pieces = 5)
        // The controller is kept so that the page can be destroyed later.
        val page = Robolectric.buildActivity(pagePrincipal::class.java).setup()
        patienter(3)
        val activity = page.get()

        activity.cliquer("Déconnexion")

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(MainActivity::class.java.name, activity.suivante())
        // Once gone, the page no longer refreshes.
        page.destroy()
        // On a live page, changing the phone-side coins to 9 and letting 2 seconds pass would show
        // up; here the display stays at 5.
        gererInfoJoueur(activity).saveInt("pièceJoueur", 9)
        patienter(2)
        assertEquals("5 \n pièces", activity.texte(R.id.nombrePiece))
    }

    @Test
    fun lesGainsDuCreateurSontProposesPuisAjoutes() {
        val uid = joueurConnecte("Marcel", points = 250, pieces = 5)
        // Marcel has 800 points and 500 coins waiting as a creator.
        ecrire("JoueurInscrit/prénom/Marcel/pointObtenuChasse/points", 800)
        ecrire("JoueurInscrit/prénom/Marcel/pointObtenuChasse/pièces", 500)

        ouvrir()
        // Two more seconds bring up the offer dialog.
        patienter(2)
        assertEquals("Créateur de chasse ça paie!!", shadowOf(dialogue()).title)
        repondre(DialogInterface.BUTTON_POSITIVE)

        // 1050 points: two grades of 500 up, 50 left.
        assertEquals(2L, lire("users/$uid/grade"))
        assertEquals(50L, lire("users/$uid/points"))
        // Coins are added directly, 5 + 500, and the waiting entries are removed once they have
        // been added.
        assertEquals(505L, lire("users/$uid/pièces"))
        assertNull(lire("JoueurInscrit/prénom/Marcel/pointObtenuChasse/points"))
        assertNull(lire("JoueurInscrit/prénom/Marcel/pointObtenuChasse/pièces"))
    }
}
