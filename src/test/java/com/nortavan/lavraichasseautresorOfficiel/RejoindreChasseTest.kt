/*
 * Covers a player finding, joining, resuming and finishing a shared hunt. A hunt's riddles and
 * codes live under chasseTresorPerso/<code>, and a community listing under chasseLibreAcces/<nom>
 * points at that code through codeDeLaChasse. A player's progress is kept in
 * users/<uid>/enigmeEnCour and enigmeTerminer, and in the hunt's JoueurPrésent/<pseudo>/niveau.
 * The list screen leads to the details screen and then to the game screen chassePersoRejoins,
 * which can also be reached from rejoindreChassePerso by typed code or by resuming.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.DialogInterface
import android.content.Intent
import android.widget.SearchView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RejoindreChasseTest {

    /**
     * The listing name is used both as the key and as the value stored for the player's progress.
     */
    private val nom = "69001 - Trésor du parc"

    // A hunt of Créa's with five riddles, shared with the community under nom.
    private fun chasseDeCrea() {
        // Each value sits under a child named like its parent, which is the layout the screens
        // read.
        ecrire("chasseTresorPerso/AbCd2345/PrenomCréateur/PrenomCréateur", "Créa")
        for (n in 1..5) {
            ecrire("chasseTresorPerso/AbCd2345/enigme$n/enigme$n", "L'énigme numéro $n")
            ecrire("chasseTresorPerso/AbCd2345/codeEnigme$n/codeEnigme$n", "CODE$n")
        }
        // codeDeLaChasse links the listing to the riddles stored under AbCd2345.
        ecrire("chasseLibreAcces/$nom/codeDeLaChasse", "AbCd2345")
        // A déplacement of 1 is expected to show as "OUI" on the details screen.
        ecrire("chasseLibreAcces/$nom/déplacement", 1)
        ecrire("chasseLibreAcces/$nom/codePostal", 69001)
        ecrire("chasseLibreAcces/$nom/locomotion", "En vélo")
        ecrire("chasseLibreAcces/$nom/distance", 12)
        // A second listing whose code has no riddles; one test marks it as the player's own hunt.
        ecrire("chasseLibreAcces/75001 - Louvre/codeDeLaChasse", "Zz9Yy8Xx")
        ecrire("chasseLibreAcces/75001 - Louvre/déplacement", 0)
    }

    /**
     * Idling after setup lets the creator's name and the current riddle arrive from the database.
     */
    private fun jouer(intent: Intent) = Robolectric.buildActivity(chassePersoRejoins::class.java, intent).setup().get().also { attendre() }

    @Test
    fun trouverParCodePostalVoirLesDetailsEtRejoindre() {
        chasseDeCrea()
        // Notes 4+3+5+2 give the 14/20 that the details screen shows, with 2 votes and a
        // difficulty of 3/5.
        for ((note, valeur) in listOf("note1" to 4, "note2" to 3, "note3" to 5, "note4" to 2, "difficulté" to 3, "nombreVote" to 2)) {
            ecrire("chasseLibreAcces/$nom/$note", valeur)
        }
        val uid = joueurConnecte("Marcel")
        val liste = Robolectric.buildActivity(chercherChasseDispoTableau::class.java).setup().get()
        attendre()
        // Rows follow the listing keys in order.
        assertEquals(listOf("69001 - Trésor du parc", "75001 - Louvre"), liste.textesDesLignes(R.id.recyclerView))

        // The query keeps the rows matching the typed postal code; false updates the query without
        // submitting it.
        liste.findViewById<SearchView>(R.id.codePostalChercher).setQuery("69", false)
        assertEquals(listOf(nom), liste.textesDesLignes(R.id.recyclerView))
        liste.lignes(R.id.recyclerView)[0].performClick()
        // The tapped hunt is the one opened, though the list changes before the answer.
        liste.findViewById<SearchView>(R.id.codePostalChercher).setQuery("75", false)
        assertEquals(listOf("75001 - Louvre"), liste.textesDesLignes(R.id.recyclerView))
        attendre()
        // The looper is idled only now, so the details screen starts after the filter has changed,
        // yet still with the tapped hunt.
        val details = shadowOf(liste).nextStartedActivity
        assertEquals(nom, details.getStringExtra("nomChasse"))

        val info = Robolectric.buildActivity(infoChasseCellule::class.java, details).setup().get()
        attendre()
        assertEquals("Nom de la chasse: $nom", info.texte(R.id.nomChasseText))
        assertEquals("Déplacement:  OUI", info.texte(R.id.deplacementText))
        assertEquals("Moyen de locomotion conseillé: En vélo", info.texte(R.id.locomotionText))
        assertEquals("Distance approximative: 12 kms", info.texte(R.id.distanceText))
        assertEquals("Note globale de cette chasse: 14/20", info.texte(R.id.noteGlobalText))
        assertEquals("Nombres de votes: 2", info.texte(R.id.nombreVoteText))
        assertEquals("Difficulté: 3/5", info.texte(R.id.difficulteText))

        // Joining records the hunt under enigmeEnCour and starts the game with the listing's code
        // and name.
        info.cliquer("Rejoindre la chasse")
        assertEquals(nom, lire("users/$uid/enigmeEnCour/$nom"))
        val partie = shadowOf(info).nextStartedActivity
        assertEquals(chassePersoRejoins::class.java.name, partie.component!!.className)
        assertEquals("AbCd2345", partie.getStringExtra("codeDeChasse"))
        assertEquals(nom, partie.getStringExtra("nomChasse"))
    }

    @Test
    fun uneChasseFinieOuLaSienneNeSeRejointPas() {
        chasseDeCrea()
        val uid = joueurConnecte("Marcel")
        // The first listing is marked as finished, and the second is the player's own, linked
        // through codeChassePerso/<code>/codeChasseComunnaute to its listing name.
        ecrire("users/$uid/enigmeTerminer/$nom", nom)
        ecrire("users/$uid/codeChassePerso/Zz9Yy8Xx/codeChasseComunnaute", "75001 - Louvre")
        val liste = Robolectric.buildActivity(chercherChasseDispoTableau::class.java).setup().get()
        attendre()

        // Rows are in key order, so row 0 is the finished hunt and row 1 the player's own; each
        // shows its own refusal dialog.
        liste.lignes(R.id.recyclerView)[0].performClick()
        attendre()
        assertEquals("Impossible de rejoindre cette chasse!", shadowOf(dialogue()).title)
        liste.lignes(R.id.recyclerView)[1].performClick()
        attendre()
        assertEquals("Impossible de rejoindre vôtre chasse!", shadowOf(dialogue()).title)
        // Neither refusal opens the details screen.
        assertNull(liste.suivante())
    }

    @Test
    fun rejoindreParCodeOuvreLaChasseTapee() {
        chasseDeCrea()
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(rejoindreChassePerso::class.java).setup().get()
        attendre()
        // A text that no code can be is no hunt's code.
        activity.saisir(R.id.codeJeu, "AbCd.2345")
        // No screen starts for a code that matches no hunt.
        activity.cliquer("Rejoindre")
        assertNull(activity.suivante())
        activity.saisir(R.id.codeJeu, "AbCd2345")

        activity.cliquer("Rejoindre")

        // Joining by code sets the player's level in the hunt to 0. It also leaves exactly one
        // entry in enigmeEnCour, under the listing name found for that code.
        assertEquals(0L, lire("chasseTresorPerso/AbCd2345/JoueurPrésent/Marcel/niveau"))
        assertEquals(mapOf(nom to nom), lire("users/$uid/enigmeEnCour"))
        val partie = shadowOf(activity).nextStartedActivity
        assertEquals("AbCd2345", partie.getStringExtra("codeDeChasse"))
        assertEquals(nom, partie.getStringExtra("nomChasse"))
        val ecran = jouer(partie)
        assertEquals("Créateur: Créa", ecran.texte(R.id.nomCreateur))
        assertEquals("L'énigme numéro 1", ecran.texte(R.id.enigmeText))
        // The game screen is opened once, and what the player does there opens no other.
        ecran.saisir(R.id.codeDeEnigme, "CODE1")
        ecran.cliquer("Valider")
        // nextStartedActivity removes each start it returns, so null means rejoindreChassePerso
        // started nothing after the game screen, even once a riddle was solved there.
        assertNull(activity.suivante())

        // A hunt that isn't shared goes on under its code.
        ecrire("chasseTresorPerso/Pp7Qq6Rr/PrenomCréateur/PrenomCréateur", "Créa")
        val autre = Robolectric.buildActivity(rejoindreChassePerso::class.java).setup().get()
        attendre()
        autre.saisir(R.id.codeJeu, "Pp7Qq6Rr")
        autre.cliquer("Rejoindre")
        // Without a listing, the code itself is passed as the hunt's name.
        assertEquals("Pp7Qq6Rr", shadowOf(autre).nextStartedActivity.getStringExtra("nomChasse"))
    }

    @Test
    fun reprendreUneChasseEnCours() {
        chasseDeCrea()
        val uid = joueurConnecte("Marcel")
        // Two hunts are in progress, one of which no longer has a listing; the player stands at
        // level 2 in the other.
        ecrire("users/$uid/enigmeEnCour/$nom", nom)
        ecrire("users/$uid/enigmeEnCour/00 - Disparue", "00 - Disparue")
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Marcel/niveau", 2)
        val activity = Robolectric.buildActivity(rejoindreChassePerso::class.java).setup().get()
        attendre()
        // The resume list follows key order, so the vanished hunt comes first.
        assertEquals(listOf("00 - Disparue", nom), activity.textesDesLignes(R.id.recyclerViewChasseRejoins))

        activity.lignes(R.id.recyclerViewChasseRejoins)[0].performClick()
        attendre()
        assertEquals("La chasse n'éxiste plus!", shadowOf(dialogue()).title)
        repondre(DialogInterface.BUTTON_POSITIVE)
        // Confirming the dialog removes the vanished hunt both from enigmeEnCour and from the
        // list.
        assertNull(lire("users/$uid/enigmeEnCour/00 - Disparue"))
        assertEquals(listOf(nom), activity.textesDesLignes(R.id.recyclerViewChasseRejoins))

        activity.lignes(R.id.recyclerViewChasseRejoins)[0].performClick()
        attendre()
        val ecran = jouer(shadowOf(activity).nextStartedActivity)
        // Level 2 means two riddles solved, so play resumes at riddle 3 of 5.
        assertEquals("Énigme 3 / 5", ecran.texte(R.id.nombreEnigmeText))
        assertEquals("L'énigme numéro 3", ecran.texte(R.id.enigmeText))
    }

    @Test
    fun finirUneChasseRecompenseLeJoueurEtLeCreateur() {
        chasseDeCrea()
        val uid = joueurConnecte("Marcel")
        ecrire("users/$uid/enigmeEnCour/$nom", nom)
        // Starting at level 0, play begins at riddle 1.
        ecrire("chasseTresorPerso/AbCd2345/JoueurPrésent/Marcel/niveau", 0)
        val ecran = jouer(Intent().putExtra("codeDeChasse", "AbCd2345").putExtra("nomChasse", nom))
        assertEquals("Énigme 1 / 5", ecran.texte(R.id.nombreEnigmeText))

        ecran.saisir(R.id.codeDeEnigme, "FAUX")
        ecran.cliquer("Valider")
        // A wrong code is echoed in the indication text and does not advance play.
        assertEquals("Le code ''FAUX'' est incorrect, réessayez", ecran.texte(R.id.textIndication))
        for (n in 1..5) {
            ecran.saisir(R.id.codeDeEnigme, "CODE$n")
            ecran.cliquer("Valider")
        }

        // After the fifth code the hunt ends and the rating button shows.
        assertEquals("Chasse terminé!! Vous avez fini! Bien joué!!", ecran.texte(R.id.enigmeText))
        assertTrue(ecran.visible(R.id.buttonNoterChasse))
        // The hunt moves from enigmeEnCour, which becomes empty and so disappears, to
        // enigmeTerminer.
        assertNull(lire("users/$uid/enigmeEnCour"))
        assertEquals(nom, lire("users/$uid/enigmeTerminer/$nom"))
        // Finishing adds 800 points and 500 coins to the creator's waiting gains, and gives the
        // player 500 coins.
        assertEquals(800L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/points"))
        assertEquals(500L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/pièces"))
        assertEquals(500L, lire("users/$uid/pièces"))

        ecran.cliquer("Noter la chasse")
        val note = shadowOf(ecran).nextStartedActivity
        assertEquals(pageNoterLaChasse::class.java.name, note.component!!.className)
        assertEquals(nom, note.getStringExtra("nomChasse"))
        // The creator's name, read from PrenomCréateur, is passed on to the rating screen for the
        // creator's reward.
        assertEquals("Créa", note.getStringExtra("nomCreateur"))
        ecran.cliquer("Signaler la chasse")
        assertEquals(nom, shadowOf(ecran).nextStartedActivity.getStringExtra("nomChasse"))
    }
}
