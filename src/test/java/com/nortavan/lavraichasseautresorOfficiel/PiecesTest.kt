/*
 * Follows coins across the gifts page pageCadeaux and the purchase page achatPieces. Both show the
 * count kept in the phone's preferences, and the gifts page refreshes it on a timer. Neither page
 * sells anything without a store in the test environment.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PiecesTest {

    // The coins that pagePrincipal keeps on the phone (gererInfoJoueur's preferences).
    private fun piecesSurLeTelephone(pieces: Int) {
        // commit writes synchronously, so the value is in place before the clock is advanced.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.example.lavraichasseautresor", Context.MODE_PRIVATE)
            .edit().putInt("pièceJoueur", pieces).commit()
    }

    @Test
    fun lesCadeauxMenentAuxAchatsQuiNeVendentRienSansBoutique() {
        joueurConnecte("Marcel")
        val page = Robolectric.buildActivity(pageCadeaux::class.java).setup()
        val cadeaux = page.get()
        // With no coin count stored, the page shows its no-coin text.
        assertEquals("Vous n'avez pas encore de pièce!", cadeaux.texte(R.id.nombrePieceText))
        piecesSurLeTelephone(120)
        // Two seconds are enough for the page's refresh to show 120.
        patienter(2)
        assertEquals("Vous avez 120 pièces", cadeaux.texte(R.id.nombrePieceText))

        cadeaux.cliquer("Acheter des pièces")
        assertEquals(achatPieces::class.java.name, cadeaux.suivante())
        assertTrue(cadeaux.isFinishing)

        val achats = Robolectric.buildActivity(achatPieces::class.java).setup().get()
        assertEquals("Vous avez 120 pièces", achats.texte(R.id.nombrePièceAchatText))
        // Four seconds pass before refreshing, and the list of offers stays empty.
        patienter(4)
        achats.cliquer("Actualiser")
        assertEquals(0, achats.lignes(R.id.tableauAchatPièces).size)
        achats.cliquer("Cadeaux")
        assertEquals(pageCadeaux::class.java.name, achats.suivante())

        // Once gone, the gifts page no longer refreshes.
        page.destroy()
        // After destroy, a new count of 300 and two more seconds leave the text at 120.
        piecesSurLeTelephone(300)
        patienter(2)
        assertEquals("Vous avez 120 pièces", cadeaux.texte(R.id.nombrePieceText))
    }
}
