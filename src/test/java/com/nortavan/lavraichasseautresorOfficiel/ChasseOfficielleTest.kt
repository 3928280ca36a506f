/*
 * Robolectric tests of the official hunt. The first drives the info screen through the launch
 * states stored at LancerJeu/go. The second plays the riddles to the end and checks the stored
 * finishing rank. Each test seeds the database with ecrire, builds the activity, and calls
 * attendre before asserting on what the screen loaded. The info test changes go while one activity
 * stays open, so it relies on the screen reacting to the change rather than on a rebuild.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.view.View
import android.widget.EditText

import com.google.android.gms.maps.model.LatLng

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChasseOfficielleTest {

    /**
     * Root of the official hunt's content; every path written by programmer and enigmes hangs
     * below it.
     */
    private val contenu = "ChasseCréateur/Contenu"

    // What an administrator fills for the official hunt.
    private fun programmer(go: Int) {
        // These fields are what the screen shows as "17 Mars 2027 à 14h 30": month 3 becomes Mars,
        // and hour and minute are joined with h.
        ecrire("$contenu/DateEtCommencement/choixDate/Jour", 17)
        ecrire("$contenu/DateEtCommencement/choixDate/Mois", 3)
        ecrire("$contenu/DateEtCommencement/choixDate/Année", 2027)
        ecrire("$contenu/DateEtCommencement/choixHeure/Heure", 14)
        ecrire("$contenu/DateEtCommencement/choixHeure/Minute", 30)
        ecrire("$contenu/CoordonéeLieuEtNom/lieu", "Lyon, place Bellecour")
        ecrire("$contenu/CoordonéeLieuEtNom/latitude", 45.7578)
        ecrire("$contenu/CoordonéeLieuEtNom/longitude", 4.832)
        // go is written last, after the fields it reveals, and sets the launch state that the
        // first test walks from 0 to 3.
        ecrire("$contenu/DateEtCommencement/LancerJeu/go", go)
    }

    /**
     * forEachIndexed counts from 0 while the keys count from 1, so the third pair lands at enigme3
     * and codeEnigme3.
     */
    private fun enigmes(vararg enigmesEtCodes: Pair<String, String>) {
        enigmesEtCodes.forEachIndexed { i, (enigme, code) ->
            ecrire("$contenu/Enigme/enigme${i + 1}", enigme)
            ecrire("$contenu/codeEnigme/codeEnigme${i + 1}", code)
        }
    }

    @Test
    fun lesEtatsDeLancementDeZeroATrois() {
        joueurConnecte("Marcel")
        programmer(0)
        // Built while go is 0, so the first state the screen reads is the one with nothing
        // scheduled.
        val activity = Robolectric.buildActivity(infoDateEtLieuChasse::class.java).setup().get()
        attendre()
        assertEquals("Aucune chasse de programmé, revenez plus tard!", activity.texte(R.id.lieuChasse))
        assertFalse(activity.visible(R.id.dateChasseText))
        assertFalse(activity.visible(R.id.commencerButton))
        // Meanwhile the camera tours the cities.
        patienter(2)
        // Builds the city LatLngs from the two parallel coordinate arrays. Only membership is
        // checked, not which city, because that depends on how far the tour has run.
        val villes = choixVilleLatitude.indices.map { LatLng(choixVilleLatitude[it], choixVilleLongitude[it]) }
        assertTrue(googleMap.cameraPosition.target in villes)

        // Same activity, new value: the screen must update from the database change itself.
        ecrire("$contenu/DateEtCommencement/LancerJeu/go", 1)
        attendre()
        assertEquals("17 Mars 2027 à 14h 30", activity.texte(R.id.dateChasse))
        assertTrue(activity.visible(R.id.dateChasseText))
        // State 1 reveals the date but still hides the place.
        assertEquals("Le lieu n'a pas encore été défini, revenez plus tard!", activity.texte(R.id.lieuChasse))

        ecrire("$contenu/DateEtCommencement/LancerJeu/go", 2)
        attendre()
        assertEquals("Lyon, place Bellecour", activity.texte(R.id.lieuChasse))
        // State 2 centres the camera on the stored coordinates at zoom 8 while the start button
        // stays hidden.
        assertEquals(LatLng(45.7578, 4.832), googleMap.cameraPosition.target)
        assertEquals(8f, googleMap.cameraPosition.zoom)
        assertFalse(activity.visible(R.id.commencerButton))
        // After more waiting the target is unchanged, so the city tour no longer moves the camera.
        patienter(5)
        assertEquals(LatLng(45.7578, 4.832), googleMap.cameraPosition.target)

        ecrire("$contenu/DateEtCommencement/LancerJeu/go", 3)
        attendre()
        // State 3 zooms closer, to 10, and shows the start button, which opens the play screen.
        assertEquals(10f, googleMap.cameraPosition.zoom)
        assertTrue(activity.visible(R.id.commencerButton))
        activity.cliquer("Commencer la chasse")
        assertEquals(chasseDuCreateur::class.java.name, activity.suivante())
    }

    @Test
    fun jouerLaChasseJusquAuClassement() {
        // Alice already holds 1er, so Marcel's finish should be stored as 2ème.
        ecrire("ChasseCréateur/JoueurTerminer/1er", "Alice")
        enigmes("Je suis au sommet de la colline" to "FOURVIERE", "Je coule sous les ponts" to "SAONE", "Je suis rouge et je roule" to "TRAM")
        // Only riddle 1 gets a photo: the image view is expected shown for it and hidden once
        // riddle 3 is up.
        ecrire("$contenu/Photo/PhotoEnigme1", imageChoisie("colline.png").toString())
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(chasseDuCreateur::class.java).setup().get()
        attendre()
        assertEquals("Je suis au sommet de la colline", activity.texte(R.id.enigmeChasse))
        assertTrue(activity.visible(R.id.imageViewEnigmeCreateur))
        // The riddles are read once: an edit during play neither adds them again nor shows.
        ecrire("$contenu/Enigme/enigme2", "Je coule sous les ponts de Lyon")
        attendre()

        // A wrong code of acceptable length is echoed back in the indication line.
        activity.saisir(R.id.codeEnigmeEntrer, "MAUVAIS")
        activity.cliquer("Valider")
        assertEquals("Le code MAUVAIS est incorrect! Réessayez!!", activity.texte(R.id.indicationEntrerCode))
        // A two-letter code is refused before any comparison, with the warning placed in the
        // field's hint.
        activity.saisir(R.id.codeEnigmeEntrer, "ab")
        activity.cliquer("Valider")
        assertEquals("Code trop petit!", activity.findViewById<EditText>(R.id.codeEnigmeEntrer).hint.toString())

        // Each right code replaces the riddle text with the next one.
        for ((code, suivante) in listOf("FOURVIERE" to "Je coule sous les ponts", "SAONE" to "Je suis rouge et je roule")) {
            activity.saisir(R.id.codeEnigmeEntrer, code)
            activity.cliquer("Valider")
            assertEquals(suivante, activity.texte(R.id.enigmeChasse))
        }
        assertFalse(activity.visible(R.id.imageViewEnigmeCreateur))
        activity.saisir(R.id.codeEnigmeEntrer, "TRAM")
        activity.cliquer("Valider")

        // Solving the last riddle ends play and hides the validate button. It writes the rank both
        // under JoueurTerminer and on the player.
        assertTrue(activity.texte(R.id.enigmeChasse).startsWith("Chasse terminé!"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.valideButton).visibility)
        assertEquals("Marcel", lire("ChasseCréateur/JoueurTerminer/2ème"))
        assertEquals("2ème", lire("users/$uid/ChasseDuCréateur/classement"))

        // A fresh screen reads the stored rank instead of offering the riddles again.
        val retour = Robolectric.buildActivity(chasseDuCreateur::class.java).setup().get()
        attendre()
        assertTrue(retour.texte(R.id.enigmeChasse).startsWith("Vous avez déjà fini la chasse LVCAT!, vous êtes arrivé 2ème!"))
    }
}
