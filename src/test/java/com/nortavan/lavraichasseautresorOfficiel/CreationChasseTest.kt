/*
 * Robolectric tests of the hunt creation screen in creation and edit modes. Creation shows the
 * creator's name and proposes a generated code per riddle, which may be overwritten, plus an
 * optional photo upload. Saving writes the hunt under chasseTresorPerso and an index entry on the
 * user, then opens the hunt page. Editing starts from the codeDeChasse extra and reloads stored
 * riddles with their codes.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.load.resource.gif.GifDrawable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreationChasseTest {

    /**
     * Eight characters from a-z, A-Z and 0-9 without l, o, L or O; it checks both riddle codes and
     * hunt codes.
     */
    private val codeGenere = Regex("[a-km-np-zA-KM-NP-Z0-9]{8}")

    @Test
    fun creerUneChasseAvecPhotoPuisVoirSesCodes() {
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(creationChasseAuTresorPerso::class.java).setup().get()
        attendre()
        assertEquals("Marcel", activity.texte(R.id.textNomCreateur))

        // The first Valider opens riddle 1 and fills in a generated code.
        activity.cliquer("Valider")
        assertEquals("Enigme 1:", activity.texte(R.id.labelIndication))
        val code1 = activity.texte(R.id.TextcodeEnigme)
        assertTrue(code1, code1.matches(codeGenere))
        activity.saisir(R.id.textViewEnigme, "Cherche sous le vieux chêne")
        activity.cliquer("Choisir une image")
        activity.renvoyerImage(imageChoisie("chene.png"))
        attendre()
        // After the photo returns, the reminder asks for Valider before the riddle is kept.
        assertEquals("N'oubliez pas de valider pour enregistrer!", activity.texte(R.id.rappelValidation))
        activity.cliquer("Valider")

        assertEquals("enigme 2", activity.texte(R.id.labelIndication))
        activity.saisir(R.id.textViewEnigme, "Compte les marches de l'église")
        // A typed code replaces the generated one, as the saved TRESOR shows.
        activity.saisir(R.id.TextcodeEnigme, "TRESOR")
        activity.cliquer("Valider")
        activity.cliquer("Enregistrer la chasse")

        val code = activity.codeChasse
        assertTrue(code, code.matches(codeGenere))
        assertEquals(code, lire("users/$uid/codeChassePerso/$code/codeChassePerso"))
        assertEquals("Marcel", lire("chasseTresorPerso/$code/PrenomCréateur/PrenomCréateur"))
        assertEquals("Cherche sous le vieux chêne", lire("chasseTresorPerso/$code/enigme1/enigme1"))
        assertEquals(code1, lire("chasseTresorPerso/$code/codeEnigme1/codeEnigme1"))
        assertEquals("TRESOR", lire("chasseTresorPerso/$code/codeEnigme2/codeEnigme2"))
        val photo = Uri.parse(lire("chasseTresorPerso/$code/Photo/PhotoEnigme1") as String)
        // The saved photo Uri points at a local file of 64 bytes.
        assertEquals(64L, File(photo.path!!).length())

        // Saving starts the hunt page; its intent is replayed into a real activity to check that
        // the page reads the new code.
        val page = shadowOf(activity).nextStartedActivity
        val explication = Robolectric.buildActivity(pageExplicationCreationChassePerso::class.java, page).setup().get()
        attendre()
        assertEquals("Votre chasse: $code", explication.texte(R.id.codeChasseText))
        assertEquals(setOf("Code de l'énigme 1:  $code1", "Code de l'énigme 2:  TRESOR"),
            explication.textesDesLignes(R.id.recyclerViewCodeEnigme).toSet())
    }

    @Test
    fun modifierUneChasseGardeLesCodesDesEnigmes() {
        joueurConnecte("Marcel")
        ecrire("chasseTresorPerso/AbCd2345/PrenomCréateur/PrenomCréateur", "Marcel")
        ecrire("chasseTresorPerso/AbCd2345/enigme1/enigme1", "Cherche sous le vieux chêne")
        ecrire("chasseTresorPerso/AbCd2345/codeEnigme1/codeEnigme1", "Xy7kPq2M")
        val intent = Intent().putExtra("codeDeChasse", "AbCd2345")
        val activity = Robolectric.buildActivity(creationChasseAuTresorPerso::class.java, intent).setup().get()
        attendre()

        // Riddle 1 comes back with its stored text and code. Riddle 2 doesn't exist, so it gets a
        // freshly generated code.
        activity.cliquer("Valider")

        assertEquals("Cherche sous le vieux chêne", activity.texte(R.id.textViewEnigme))
        assertEquals("Xy7kPq2M", activity.texte(R.id.TextcodeEnigme))
        activity.cliquer("Valider")
        assertTrue(activity.texte(R.id.TextcodeEnigme).matches(codeGenere))
    }

    @Test
    fun lImageDeChargementResteSiLEnvoiEchoue() {
        joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(creationChasseAuTresorPerso::class.java).setup().get()
        attendre()
        activity.cliquer("Valider")
        activity.cliquer("Choisir une image")

        // A file that doesn't exist makes the upload fail; the test waits until the loading GIF is
        // drawn.
        activity.renvoyerImage(Uri.fromFile(File("/nulle/part.png")))
        attendreQue { activity.findViewById<ImageView>(R.id.imageDeLenigme).drawable is GifDrawable }

        // The loading message and the hidden Valider stay in place after the failure.
        assertEquals("Chargement de l'image veuillez patienter...", activity.texte(R.id.rappelValidation))
        assertFalse(activity.visible(R.id.Valider))
    }

    @Test
    fun lEnregistrementSansEnigmeEstRefuse() {
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(creationChasseAuTresorPerso::class.java).setup().get()
        attendre()
        activity.cliquer("Valider")
        // This text doesn't pass validation: the label stays on Enigme 1, so no riddle is
        // recorded.
        activity.saisir(R.id.textViewEnigme, "Trop court")
        activity.cliquer("Valider")
        assertEquals("Enigme 1:", activity.texte(R.id.labelIndication))

        activity.cliquer("Enregistrer la chasse")

        // Saving with no recorded riddle shows a toast and writes no hunt data.
        assertEquals("Entrer au moins une énigme!", ShadowToast.getTextOfLatestToast())
        assertEquals(null, lire("chasseTresorPerso/${activity.codeChasse}"))
        assertEquals(activity.codeChasse, lire("users/$uid/codeChassePerso/${activity.codeChasse}/codeChassePerso"))
    }
}
