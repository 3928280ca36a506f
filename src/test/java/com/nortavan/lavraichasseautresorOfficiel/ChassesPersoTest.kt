/*
 * Robolectric tests of player-made hunts. They cover the menu, the list of a player's own hunts
 * and the grade cap on creating more. They also cover the hunt page with its sharing, unsharing
 * and deletion, the form that publishes a hunt to chasseLibreAcces, and the ranking. Hunts are
 * seeded in the shape the creation screen stores, so these screens are tested without going
 * through creation. Screens pass the hunt code on through intent extras whose names differ per
 * target, which the page test checks one by one.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChassesPersoTest {

    // A hunt as creationChasseAuTresorPerso saves it, with as many riddles as asked.
    private fun chasse(uid: String, code: String, enigmes: Int) {
        // The user's index entry is what the list screen shows and the grade cap counts; the hunt
        // data itself lives under chasseTresorPerso.
        ecrire("users/$uid/codeChassePerso/$code/codeChassePerso", code)
        ecrire("chasseTresorPerso/$code/PrenomCréateur/PrenomCréateur", "Marcel")
        // Riddle n gets code CODEn, which the page test reads back; with enigmes at 0 only the
        // index entry and the creator name are written.
        for (n in 1..enigmes) {
            ecrire("chasseTresorPerso/$code/enigme$n/enigme$n", "L'énigme numéro $n")
            ecrire("chasseTresorPerso/$code/codeEnigme$n/codeEnigme$n", "CODE$n")
        }
    }

    /**
     * Opens the hunt page with the code in chasseModifSelect, the extra the list screen sends, and
     * waits before returning so callers can assert at once.
     */
    private fun pageDeLaChasse(code: String) = Robolectric.buildActivity(pageExplicationCreationChassePerso::class.java,
        Intent().putExtra("chasseModifSelect", code)).setup().get().also { attendre() }

    @Test
    fun leMenuOuvreLesTroisRubriques() {
        val activity = Robolectric.buildActivity(chasseAuTresorPerso::class.java).setup().get()
        // Pairs each menu button with the activity it should start; suivante is checked after
        // every click.
        for ((bouton, page) in listOf("Rejoindre une chasse" to rejoindreChassePerso::class.java,
                "Je crée ma chasse" to pageChoixChasseModifierCreer::class.java, "Trouver une chasse" to chercherChasseDispoTableau::class.java)) {
            activity.cliquer(bouton)
            assertEquals(page.name, activity.suivante())
        }
    }

    @Test
    fun mesChassesMenentALaPageDeLaChasse() {
        // Grade 1 still allows a third hunt, so with two the create button must show.
        val uid = joueurConnecte("Marcel", grade = 1)
        chasse(uid, "AbCd2345", 1)
        chasse(uid, "EfGh6789", 1)
        val activity = Robolectric.buildActivity(pageChoixChasseModifierCreer::class.java).setup().get()
        attendre()
        // Rows are expected in the codes' key order.
        assertEquals(listOf("AbCd2345", "EfGh6789"), activity.textesDesLignes(R.id.recyclerViewChasseCreer))
        assertTrue(activity.visible(R.id.buttonCreerNewChasse))

        // Clicking the second row must pass that row's code, not the first one's, to the hunt
        // page.
        activity.lignes(R.id.recyclerViewChasseCreer)[1].performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(pageExplicationCreationChassePerso::class.java.name, page.component!!.className)
        assertEquals("EfGh6789", page.getStringExtra("chasseModifSelect"))

        activity.cliquer("Créer une chasse")
        assertEquals(creationChasseAuTresorPerso::class.java.name, activity.suivante())
    }

    @Test
    fun leGradeLimiteLeNombreDeChasses() {
        // (grade, hunts already created, whether one more may be created), at the bands' edges.
        val cas = listOf(Triple(1, 2, true), Triple(1, 3, false), Triple(2, 4, true), Triple(3, 5, false), Triple(4, 6, true),
            Triple(9, 7, false), Triple(10, 10, true), Triple(15, 11, false), Triple(16, 12, true), Triple(20, 13, false),
            Triple(21, 15, true), Triple(50, 16, false), Triple(51, 20, true), Triple(60, 21, false), Triple(61, 30, true),
            Triple(100, 31, false), Triple(101, 200, true), Triple(10000, 201, false), Triple(10001, 0, false))
        // Each pair of rows marks one grade band: the lower grade may still add one, the upper
        // grade is refused. For example, at grade 4 six hunts still allow a seventh, while at
        // grade 9 seven block an eighth, so grades 4 to 9 stop at seven. Grade 1 stops at three,
        // and above grade 10000 no hunt may be created at all.
        for ((grade, nombre, permis) in cas) {
            // The whole database is wiped per case, so earlier cases' users and hunts don't count
            // toward this one.
            racine().removeValue()
            val uid = joueurConnecte("Marcel$grade", grade = grade)
            for (n in 1..nombre) ecrire("users/$uid/codeChassePerso/code$n/codeChassePerso", "code$n")
            val activity = Robolectric.buildActivity(pageChoixChasseModifierCreer::class.java).setup().get()
            attendre()
            // The message names the failing case among the nineteen.
            assertEquals("grade $grade, $nombre chasses", permis, activity.visible(R.id.buttonCreerNewChasse))
            // Only refused cases show the limit notice.
            if (!permis) assertTrue(activity.texte(R.id.textViewCreerChasse).startsWith("Vous avez atteint la limite possible avec vôtre grade."))
        }
    }

    @Test
    fun laPageDeLaChassePartageEtRenvoieVersSesEcrans() {
        val uid = joueurConnecte("Marcel")
        chasse(uid, "AbCd2345", 5)
        val activity = pageDeLaChasse("AbCd2345")
        // Compared as sets: all five codes must appear, in any order, each label having two spaces
        // after the colon.
        assertEquals((1..5).map { "Code de l'énigme $it:  CODE$it" }.toSet(), activity.textesDesLignes(R.id.recyclerViewCodeEnigme).toSet())

        // Each target gets the code under its own extra: codeDeChasse for editing, codeChasse for
        // the ranking, partageLVCAT for sharing.
        activity.cliquer("Modifier la chasse")
        assertEquals("AbCd2345", shadowOf(activity).nextStartedActivity.getStringExtra("codeDeChasse"))
        activity.cliquer("Classement des joueurs")
        assertEquals("AbCd2345", shadowOf(activity).nextStartedActivity.getStringExtra("codeChasse"))
        activity.cliquer("Partager avec la communauté LVCAT?")
        val partage = shadowOf(activity).nextStartedActivity
        assertEquals(pagePartageLVCATinfoChasse::class.java.name, partage.component!!.className)
        assertEquals("AbCd2345", partage.getStringExtra("partageLVCAT"))
    }

    @Test
    fun uneChasseDeMoinsDeCinqEnigmesNeSePartagePas() {
        val uid = joueurConnecte("Marcel")
        chasse(uid, "AbCd2345", 4)
        val activity = pageDeLaChasse("AbCd2345")

        // Four riddles is one short of the five required, so sharing stops at a dialog and starts
        // nothing.
        activity.cliquer("Partager avec la communauté LVCAT?")

        assertTrue(shadowOf(dialogue()).message.toString().startsWith("Vôtre chasse contient moins de 5 énigmes"))
        assertNull(activity.suivante())
    }

    @Test
    fun arreterLePartagePuisSupprimerLaChasse() {
        val uid = joueurConnecte("Marcel")
        chasse(uid, "AbCd2345", 5)
        // A shared hunt is linked both ways: the user's entry names the public entry, and the
        // public entry holds the hunt code.
        ecrire("users/$uid/codeChassePerso/AbCd2345/codeChasseComunnaute", "69001 - Trésor du parc")
        ecrire("chasseLibreAcces/69001 - Trésor du parc/codeDeLaChasse", "AbCd2345")
        val activity = pageDeLaChasse("AbCd2345")
        assertEquals("La chasse est partagée avec la communauté! Nom: 69001 - Trésor du parc", activity.texte(R.id.nomDuPartage))

        activity.cliquer("Arrêter le partage avec LVCAT?")
        // Confirming the dialog removes both sides of the link.
        repondre(DialogInterface.BUTTON_POSITIVE)
        assertNull(lire("chasseLibreAcces/69001 - Trésor du parc"))
        assertNull(lire("users/$uid/codeChassePerso/AbCd2345/codeChasseComunnaute"))

        // Deleting removes the hunt and the user's codeChassePerso, which is empty once its only
        // code goes. It records the code under codeDesChassesSupprimer, then returns to the menu.
        activity.cliquer("Supprimer la chasse")
        repondre(DialogInterface.BUTTON_POSITIVE)
        assertNull(lire("chasseTresorPerso/AbCd2345"))
        assertNull(lire("users/$uid/codeChassePerso"))
        assertEquals("AbCd2345", lire("codeDesChassesSupprimer/AbCd2345"))
        assertEquals(chasseAuTresorPerso::class.java.name, activity.suivante())
    }

    @Test
    fun partagerAvecLaCommunaute() {
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(pagePartageLVCATinfoChasse::class.java, Intent().putExtra("partageLVCAT", "AbCd2345")).setup().get()

        // The form is filled in order, each step first tried with bad input to see its hint: no
        // distance, a four-digit postcode, a four-letter name, then a name with a dot.
        activity.cliquer("Oui, il faut se déplacer")
        activity.cliquer("Valider la distance")
        assertEquals("Entrez une distance!", activity.findViewById<EditText>(R.id.distanceTextEcritCrea).hint.toString())
        activity.saisir(R.id.distanceTextEcritCrea, "12")
        activity.cliquer("Valider la distance")
        activity.cliquer("En vélo")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.apiedButton).visibility)
        activity.saisir(R.id.codePostalEcritCrea, "6900")
        activity.cliquer("Valider le code postal")
        assertEquals("Entrez un code postal!", activity.findViewById<EditText>(R.id.codePostalEcritCrea).hint.toString())
        activity.saisir(R.id.codePostalEcritCrea, "69001")
        activity.cliquer("Valider le code postal")
        activity.saisir(R.id.nomChasseEcritCrea, "Parc")
        activity.cliquer("Partager la chasse")
        assertEquals("5 caractères minimum!", activity.findViewById<EditText>(R.id.nomChasseEcritCrea).hint.toString())
        activity.saisir(R.id.nomChasseEcritCrea, "Trésor n.1")
        activity.cliquer("Partager la chasse")
        // A dot is refused because the name becomes part of the public entry's key.
        assertEquals("Caractères . # $ [ ] / interdits!", activity.findViewById<EditText>(R.id.nomChasseEcritCrea).hint.toString())
        activity.saisir(R.id.nomChasseEcritCrea, "Trésor du parc")
        activity.cliquer("Partager la chasse")
        // Publishing happens only after the confirm dialog's positive button.
        repondre(DialogInterface.BUTTON_POSITIVE)

        // The key is postcode, " - ", name: 69001 and Trésor du parc give "69001 - Trésor du
        // parc".
        val entree = "chasseLibreAcces/69001 - Trésor du parc"
        assertEquals("AbCd2345", lire("$entree/codeDeLaChasse"))
        // Whole numbers come back as Long: travelling is stored as 1 and the distance as 12.
        assertEquals(1L, lire("$entree/déplacement"))
        assertEquals(12L, lire("$entree/distance"))
        assertEquals("En vélo", lire("$entree/locomotion"))
        assertEquals("69001", lire("$entree/codePostal"))
        assertEquals("69001 - Trésor du parc", lire("users/$uid/codeChassePerso/AbCd2345/codeChasseComunnaute"))
        assertEquals(chasseAuTresorPerso::class.java.name, activity.suivante())
    }

    @Test
    fun unNomDejaPartageEstRefuse() {
        joueurConnecte("Marcel")
        // Without travel the key starts with 00 in place of a postcode, so this existing entry
        // clashes with the name typed below.
        ecrire("chasseLibreAcces/00 - Trésor du parc/codeDeLaChasse", "AutreCode")
        val activity = Robolectric.buildActivity(pagePartageLVCATinfoChasse::class.java, Intent().putExtra("partageLVCAT", "AbCd2345")).setup().get()

        activity.cliquer("Non, pas de déplacement")
        activity.saisir(R.id.nomChasseEcritCrea, "Trésor du parc")
        activity.cliquer("Partager la chasse")

        assertEquals("Ce nom est déjà utilisé!", activity.findViewById<EditText>(R.id.nomChasseEcritCrea).hint.toString())
        // The clashing entry keeps its own code, so the refusal wrote nothing over it.
        assertEquals("AutreCode", lire("chasseLibreAcces/00 - Trésor du parc/codeDeLaChasse"))
    }

    @Test
    fun leClassementMetLePlusAvanceEnPremier() {
        joueurConnecte("Marcel")
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Alice/niveau", 2)
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Bob/niveau", 5)
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Chloé/niveau", 3)
        val activity = Robolectric.buildActivity(classementChassePerso::class.java, Intent().putExtra("codeChasse", "AbCd2345")).setup().get()
        attendre()
        // Players are ranked by niveau, highest first, and the level is shown as the riddle
        // reached.
        assertEquals(listOf("1er : Bob, à l'énigme 5", "2ème : Chloé, à l'énigme 3", "3ème : Alice, à l'énigme 2"),
            activity.textesDesLignes(R.id.recyclerViewJoueurClassement))

        // Actualiser reloads the ranking, so Alice's new level 6 moves her to the top.
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Alice/niveau", 6)
        activity.cliquer("Actualiser")
        assertEquals(listOf("1er : Alice, à l'énigme 6", "2ème : Bob, à l'énigme 5", "3ème : Chloé, à l'énigme 3"),
            activity.textesDesLignes(R.id.recyclerViewJoueurClassement))
    }
}
