/*
 * Robolectric test of the impossible-riddles screen from the first riddle to the finish. It checks
 * the counter and photo per riddle, the full-screen photo toggle, wrong and right codes, and
 * rewards shown by dialog. It also checks the progress and rank written to the player and the
 * finished state on a later visit.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.DialogInterface
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EnigmeImpossibleTest {

    /**
     * Root for the riddle texts, codes and photos the screen reads.
     */
    private val contenu = "chasseImpossible/Contenu"

    @Test
    fun resoudreLesEnigmesRapporteEtClasse() {
        ecrire("$contenu/Enigme/enigme1", "Plus on m'enlève, plus je suis grand")
        ecrire("$contenu/Enigme/enigme2", "J'ai des villes sans maisons")
        ecrire("$contenu/codeEnigme/codeEnigme1", "TROU")
        ecrire("$contenu/codeEnigme/codeEnigme2", "CARTE")
        // Only riddle 1 has a photo.
        ecrire("$contenu/Photo/PhotoEnigme1", imageChoisie("trou.png").toString())
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(enigmeImpossible::class.java).setup().get()
        attendre()
        // The counter shows the current riddle over the two stored.
        assertEquals("Enigme 1 / 2", activity.texte(R.id.nombreEnigmeChasseImp))
        assertEquals("Plus on m'enlève, plus je suis grand", activity.texte(R.id.enigmeChasseImpossible))
        assertTrue(activity.visible(R.id.imageChasseImp))

        // Tapping the photo swaps the riddle text for a full-screen image, and tapping that image
        // swaps back.
        activity.findViewById<View>(R.id.imageChasseImp).performClick()
        assertTrue(activity.visible(R.id.imagePleinEcran))
        assertFalse(activity.visible(R.id.enigmeChasseImpossible))
        activity.findViewById<View>(R.id.imagePleinEcran).performClick()
        assertFalse(activity.visible(R.id.imagePleinEcran))
        assertTrue(activity.visible(R.id.enigmeChasseImpossible))

        activity.saisir(R.id.TextCodeChasseImp, "PUITS")
        activity.cliquer("Valider")
        assertEquals("Le code PUITS est incorrect! Réessayez!!", activity.texte(R.id.labelEntreeCodeChasseImp))

        activity.saisir(R.id.TextCodeChasseImp, "TROU")
        activity.cliquer("Valider")
        // Riddle 1 pays 1000 points, announced in a dialog that is confirmed before riddle 2 is
        // checked.
        assertEquals("Vous gagnez 1000 points!", shadowOf(dialogue()).message)
        repondre(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Enigme 2 / 2", activity.texte(R.id.nombreEnigmeChasseImp))
        // Riddle 2 has no photo: riddle 1's is not left on screen.
        assertFalse(activity.visible(R.id.imageChasseImp))
        // niveauAtteint counts riddles solved.
        assertEquals(1L, lire("users/$uid/ChasseImpossible/niveauAtteint"))
        // 1000 points from grade 0: two grades of 500.
        assertEquals(2L, lire("users/$uid/grade"))

        // Spaces typed around the code don't count.
        activity.saisir(R.id.TextCodeChasseImp, "CARTE ")
        activity.cliquer("Valider")
        // The last riddle pays 2000 coins instead of points.
        assertEquals("Vous gagnez 2000 pièces!", shadowOf(dialogue()).message)
        repondre(DialogInterface.BUTTON_POSITIVE)
        assertEquals(2000L, lire("users/$uid/pièces"))
        assertTrue(activity.texte(R.id.enigmeChasseImpossible).startsWith("Chasse terminé!"))
        assertTrue(activity.texte(R.id.enigmeChasseImpossible).endsWith("Vous êtes arrivés 1er du classement!"))
        // No one finished earlier, so the rank is 1er.
        assertEquals("1er", lire("users/$uid/ChasseImpossible/classement"))
        assertFalse(activity.visible(R.id.validezChasseImp))

        // Back on the screen, a finisher reads their rank and can't enter a code again.
        val encore = Robolectric.buildActivity(enigmeImpossible::class.java).setup().get()
        attendre()
        assertEquals("Vous avez déjà fini les énigmes, vous êtes arrivé 1er!", encore.texte(R.id.enigmeChasseImpossible))
        assertFalse(encore.visible(R.id.TextCodeChasseImp))
        assertFalse(encore.visible(R.id.validezChasseImp))
    }
}
