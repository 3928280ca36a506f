/*
 * Walks the sign-up form, which reveals its fields one at a time. Each entry, confirmed with Enter
 * through entrer, must pass its check before the next field or the "S'inscrire" button shows. A
 * refused pseudo, address or repeated password is reported in that field's hint, while a refused
 * password only empties its field. A full sign-up creates the auth account, the profile under
 * users/<uid> and the pseudo's entry under JoueurInscrit/prénom, then starts pagePrincipal.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.widget.EditText

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageInscriptionTest {

    private fun ouvrir() = Robolectric.buildActivity(pageInscription::class.java).setup().get()

    /**
     * Messages for refused entries are read from the field's hint.
     */
    private fun hint(activity: pageInscription, id: Int) = activity.findViewById<EditText>(id).hint.toString()

    @Test
    fun sInscrireCreeLeCompteEtLeProfil() {
        val activity = ouvrir()
        // At first only the pseudo field can be used.
        assertFalse(activity.visible(R.id.adressemailInscription))

        activity.entrer(R.id.Pseudo, "Marcel")
        activity.entrer(R.id.adressemailInscription, "marcel@mail.example")
        activity.entrer(R.id.motDePasseInscription, "motdepasse")
        activity.entrer(R.id.repeterMotDePasseInscription, "motdepasse")
        activity.cliquer("S'inscrire")

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Marcel", lire("users/$uid/prénom"))
        // The new profile starts with 0 coins, the first level name and ads accepted.
        assertEquals(0L, lire("users/$uid/pièces"))
        assertEquals("Chasseur Débutant", lire("users/$uid/niveau"))
        assertEquals(true, lire("users/$uid/pubAccepter"))
        // The pseudo's entry maps the name to the new uid and address; an entry like this is what
        // makes a pseudo count as taken below.
        assertEquals(uid, lire("JoueurInscrit/prénom/Marcel/IdJoueur"))
        assertEquals("marcel@mail.example", lire("JoueurInscrit/prénom/Marcel/adresseMail"))
        assertEquals("Création du compte réussi!!", ShadowToast.getTextOfLatestToast())
        assertEquals(pagePrincipal::class.java.name, activity.suivante())
    }

    @Test
    fun lesSaisiesRefuseesNOuvrentPasLEtapeSuivante() {
        // Another player already holds the pseudo Marcel.
        ecrire("JoueurInscrit/prénom/Marcel/IdJoueur", "autreJoueur")
        val activity = ouvrir()

        // Three pseudos are refused in turn: one too short, one holding a forbidden dot and one
        // already taken. The address field stays hidden throughout.
        activity.entrer(R.id.Pseudo, "Al")
        assertEquals("Nom trop court!", hint(activity, R.id.Pseudo))
        activity.entrer(R.id.Pseudo, "Jean.Paul")
        assertEquals("Caractères . # $ [ ] / interdits!", hint(activity, R.id.Pseudo))
        activity.entrer(R.id.Pseudo, "Marcel")
        assertEquals("Ce pseudo est déjà utilisé!", hint(activity, R.id.Pseudo))
        assertFalse(activity.visible(R.id.adressemailInscription))

        activity.entrer(R.id.Pseudo, "Marcelle")
        // An address without @ is refused.
        activity.entrer(R.id.adressemailInscription, "marcelle.mail.example")
        assertEquals("Adresse invalide!", hint(activity, R.id.adressemailInscription))
        assertFalse(activity.visible(R.id.motDePasseInscription))

        activity.entrer(R.id.adressemailInscription, "marcelle@mail.example")
        // Both "court" and "Marcelle" are refused by emptying the field, and the repeat field
        // stays hidden until "motdepasse" is accepted.
        activity.entrer(R.id.motDePasseInscription, "court")
        assertEquals("", activity.texte(R.id.motDePasseInscription))
        activity.entrer(R.id.motDePasseInscription, "Marcelle")
        assertEquals("", activity.texte(R.id.motDePasseInscription))
        assertFalse(activity.visible(R.id.repeterMotDePasseInscription))
        activity.entrer(R.id.motDePasseInscription, "motdepasse")
        activity.entrer(R.id.repeterMotDePasseInscription, "autrechose")
        // Different passwords keep the sign-up button hidden, so no account is created.
        assertEquals("Mot de passe different!!", hint(activity, R.id.repeterMotDePasseInscription))
        assertFalse(activity.visible(R.id.Sinscrire))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun uneAdresseDejaInscriteEchoue() {
        // The address already has an account, so creating it again fails.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("marcel@mail.example", "motdepasse")
        FirebaseAuth.getInstance().signOut()
        val activity = ouvrir()
        activity.entrer(R.id.Pseudo, "Marcel")
        activity.entrer(R.id.adressemailInscription, "marcel@mail.example")
        activity.entrer(R.id.motDePasseInscription, "motdepasse")
        activity.entrer(R.id.repeterMotDePasseInscription, "motdepasse")

        activity.cliquer("S'inscrire")

        assertEquals("Echec de la création du compte, veillez réessayer!", ShadowToast.getTextOfLatestToast())
        assertNull(activity.suivante())
        // A failed creation writes no pseudo entry.
        assertTrue(lire("JoueurInscrit/prénom/Marcel") == null)
    }
}
