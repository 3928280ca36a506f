/*
 * Robolectric tests of the contact and bonus-code screen. A valid code credits the player once
 * with the rewards stored under codeBonus. The contact button hands a mail intent to a chooser.
 * Every outcome of a code is reported through the entry field's hint, which indication reads.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CodeBonusTest {

    private fun indication(activity: pageContactEtCodeBonus) =
        activity.findViewById<EditText>(R.id.textCodeBonusEntrer).hint.toString()

    @Test
    fun unCodeBonusDonneSesGainsUneSeuleFois() {
        // NOEL2026 gives points and coins but no grade, and ETOILES gives only grade.
        ecrire("codeBonus/NOEL2026/recompenseGagner/points", 100)
        ecrire("codeBonus/NOEL2026/recompenseGagner/pièces", 50)
        ecrire("codeBonus/ETOILES/recompenseGagner/grade", 2)
        val uid = joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(pageContactEtCodeBonus::class.java).setup().get()
        attendre()

        activity.saisir(R.id.textCodeBonusEntrer, "NOEL2026")
        activity.cliquer("Valider le code")
        // Rewards the code lacks are announced as 0.
        assertEquals("Gain ajouté: 50 pièces, 100 points, 0 grade supp!", indication(activity))
        // The used code is recorded on the player, and that record is what refuses NOEL2026 the
        // second time.
        assertEquals("NOEL2026", lire("users/$uid/codeBonusEntrer/NOEL2026"))
        assertEquals(50L, lire("users/$uid/pièces"))
        assertEquals(100L, lire("users/$uid/points"))
        // A second code announces its own gains alone.
        activity.saisir(R.id.textCodeBonusEntrer, "ETOILES")
        activity.cliquer("Valider le code")
        assertEquals("Gain ajouté: 0 pièces, 0 points, 2 grade supp!", indication(activity))

        activity.saisir(R.id.textCodeBonusEntrer, "NOEL2026")
        activity.cliquer("Valider le code")
        assertEquals("Le code à déjà était utilisé!", indication(activity))
        activity.saisir(R.id.textCodeBonusEntrer, "PAQUES")
        activity.cliquer("Valider le code")
        assertEquals("Le code entré n'existe pas!", indication(activity))
        // Coins stay at 50: neither the reused nor the unknown code credited anything.
        assertEquals(50L, lire("users/$uid/pièces"))
    }

    @Test
    fun nousContacterParMail() {
        joueurConnecte("Marcel")
        val activity = Robolectric.buildActivity(pageContactEtCodeBonus::class.java).setup().get()

        activity.cliquer("Nous contacter")

        // The started intent is a chooser. The mail intent sits in its EXTRA_INTENT: a SENDTO to a
        // bare mailto: with a subject.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.data.toString())
        assertEquals("service LVCAT", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
