/*
 * Covers rating a hunt on pageNoterLaChasse and reporting it on signalerChasse. Stars carry ids of
 * the form etoile<row><count>: rows 1 to 4 are the four notes and row 5 is the difficulty. A
 * star's background resource tells filled from grey. Validating merges the vote into
 * chasseLibreAcces/<nom>, adds a reward set by the total of the four notes to the creator's
 * waiting gains under JoueurInscrit, and returns to pagePrincipal.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoterEtSignalerTest {

    /**
     * The hunt's name is the key under both chasseLibreAcces and chasseSignaler.
     */
    private val nom = "69001 - Trésor du parc"

    private fun etoile(activity: pageNoterLaChasse, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Reads, through Robolectric's shadow, the resource id that the star's background drawable was
     * created from.
     */
    private fun image(activity: pageNoterLaChasse, id: Int) = shadowOf(activity.findViewById<View>(id).background).createdFromResId

    @Test
    fun noterFaitLaMoyenneEtRecompenseLeCreateur() {
        // Seeds one earlier vote: 4 on each note and 3 for difficulty, so the screen shows 4+4+4+4
        // = 16/20.
        for ((note, valeur) in listOf("note1" to 4, "note2" to 4, "note3" to 4, "note4" to 4, "difficulté" to 3, "nombreVote" to 1)) {
            ecrire("chasseLibreAcces/$nom/$note", valeur)
        }
        joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(pageNoterLaChasse::class.java,
            Intent().putExtra("nomChasse", nom).putExtra("nomCreateur", "Créa")).setup().get()
        attendre()
        assertEquals("Note actuelle de la chasse: 16/20, pour 1 votes.", activity.texte(R.id.noteChasseActuel))

        // Clicking the second star of row 1 fills it and leaves the third star grey.
        etoile(activity, R.id.etoile12)
        assertEquals(R.drawable.etoileplein, image(activity, R.id.etoile12))
        assertEquals(R.drawable.etoilegrise, image(activity, R.id.etoile13))
        etoile(activity, R.id.etoile23)
        etoile(activity, R.id.etoile34)
        etoile(activity, R.id.etoile45)
        // With four rows set but no difficulty, the validate button stays hidden.
        assertFalse(activity.visible(R.id.validezNote))
        etoile(activity, R.id.etoile51)
        // The shown score sums only the four notes, 2+3+4+5 = 14, and leaves the difficulty out.
        assertEquals("Moyenne attribuée: 14/20", activity.texte(R.id.moyenneFinaleAtttribuer))
        activity.cliquer("Valider la note")

        // Averages with the earlier vote keep their halves: (4+2)/2, (4+3)/2, (4+4)/2, (4+5)/2, (3+1)/2.
        assertEquals(listOf(3.0, 3.5, 4.0, 4.5, 2.0, 2L), listOf("note1", "note2", "note3", "note4", "difficulté", "nombreVote").map { lire("chasseLibreAcces/$nom/$it") })
        // A score of 14/20 earns the creator 200 points and 200 coins.
        assertEquals(200L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/points"))
        assertEquals(200L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/pièces"))
        assertEquals(pagePrincipal::class.java.name, activity.suivante())
        assertTrue(activity.isFinishing)
        // Opened without nomCreateur, only to read the stored score: 3+3.5+4+4.5 = 15/20 over 2
        // votes.
        val ensuite = Robolectric.buildActivity(pageNoterLaChasse::class.java, Intent().putExtra("nomChasse", nom)).setup().get()
        attendre()
        assertEquals("Note actuelle de la chasse: 15/20, pour 2 votes.", ensuite.texte(R.id.noteChasseActuel))
    }

    @Test
    fun laRecompenseDuCreateurSuitLaNote() {
        joueurConnecte("Marcel")
        // (stars given to each of the four notes, reward) at the bands' edges.
        val cas = listOf(listOf(1, 1, 2, 2) to 0L, listOf(1, 2, 2, 2) to 100L, listOf(2, 3, 3, 2) to 100L, listOf(3, 3, 3, 2) to 200L,
            listOf(4, 4, 3, 3) to 200L, listOf(4, 4, 4, 3) to 1000L, listOf(5, 5, 4, 4) to 1000L, listOf(5, 5, 5, 4) to 2000L)
        // Note totals of 6, 7, 10, 11, 14, 15, 18 and 19 sit on both sides of each edge between
        // the rewards 0, 100, 200, 1000 and 2000.
        for ((etoiles, gain) in cas) {
            // Clearing JoueurInscrit makes each case's reward start from nothing, so the read
            // gives that case's reward alone.
            racine().child("JoueurInscrit").removeValue()
            val activity = Robolectric.buildActivity(pageNoterLaChasse::class.java,
                Intent().putExtra("nomChasse", nom).putExtra("nomCreateur", "Créa")).setup().get()
            attendre()
            // Builds ids such as etoile13, three stars on the first note, and looks them up by
            // name at run time.
            etoiles.forEachIndexed { critere, n ->
                etoile(activity, activity.resources.getIdentifier("etoile${critere + 1}$n", "id", activity.packageName))
            }
            // A difficulty is set so that the validate button appears.
            etoile(activity, R.id.etoile53)
            activity.cliquer("Valider la note")
            assertEquals("$etoiles", gain, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/points"))
        }
        // The hunt has no community entry here, so no vote is stored for it.
        assertNull(lire("chasseLibreAcces"))
    }

    @Test
    fun signalerUneChasse() {
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(signalerChasse::class.java, Intent().putExtra("nomChasse", nom)).setup().get()
        assertEquals("Signaler la chasse: $nom", activity.texte(R.id.nomChasseSignalerText))

        // A reason made only of spaces counts as empty: the hint asks for a reason, nothing is
        // stored and the screen stays open.
        activity.saisir(R.id.raisonSignalementText, "   ")
        activity.cliquer("Signaler")
        assertEquals("Entrez la raison du signalement!", activity.findViewById<EditText>(R.id.raisonSignalementText).hint.toString())
        assertNull(lire("chasseSignaler"))
        assertFalse(activity.isFinishing)

        activity.saisir(R.id.raisonSignalementText, "Une énigme renvoie chez un particulier")
        activity.cliquer("Signaler")
        // The report is stored by hunt name and then by the reporting player's uid, and holds the
        // reason text.
        assertEquals("Une énigme renvoie chez un particulier", lire("chasseSignaler/$nom/$uid"))
        assertEquals("Merci pour votre signalement!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
