/*
 * Checks gererInfoJoueur's rules for turning points into grades, progress steps and level names,
 * and its gift transfer. Each table-driven test seeds the phone-side grade and points with
 * saveInt, calls one method, then reads the stored result back with readInt or readString. A
 * failing case is labelled with its input pair. Some tests also read users/<uid> to see that the
 * method wrote the database copy, which is why every test starts through gerer.
 */
package com.nortavan.lavraichasseautresorOfficiel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GererInfoJoueurTest {

    /**
     * Signs in first, because joueurConnecte sets the shared auth and database that
     * gererInfoJoueur writes through; a fully set-up RealiteAugmente activity is the context
     * handed to the class.
     */
    private fun gerer(): gererInfoJoueur {
        joueurConnecte("Marcel")
        return gererInfoJoueur(Robolectric.buildActivity(RealiteAugmente::class.java).setup().get())
    }

    @Test
    fun lesPointsDeviennentDesGradesAuxBornesDesPaliers() {
        val info = gerer()
        // (grade, points) before and after, at each band's threshold and just under it.
        val cas = listOf((3 to 499) to (3 to 499), (3 to 500) to (4 to 0), (10 to 999) to (10 to 999), (10 to 1000) to (11 to 0),
            (19 to 1499) to (19 to 1499), (19 to 1500) to (20 to 0), (29 to 2000) to (30 to 0), (49 to 3000) to (50 to 0),
            (69 to 5000) to (70 to 0), (79 to 6000) to (80 to 0), (99 to 10000) to (100 to 0), (100 to 14999) to (100 to 14999),
            (100 to 15000) to (101 to 0), (0 to 1200) to (2 to 200))
        // Every case runs on the same instance, so each case sets both grade and points. The last
        // case shows the conversion repeating: 1200 points at grade 0 pass 500 to reach grade 1
        // with 700, then pass 500 again to reach grade 2 with 200.
        for ((avant, apres) in cas) {
            info.saveInt("gradeJoueur", avant.first)
            info.saveInt("pointJoueur", avant.second)
            info.conversionPointEnGrade()
            assertEquals("$avant", apres, info.readInt("gradeJoueur") to info.readInt("pointJoueur"))
        }
        // The database holds only the last case's outcome, grade 2 with 200 points; whole numbers
        // come back from the database as Long, hence 2L and 200L.
        val uid = auth.currentUser!!.uid
        assertEquals(2L, lire("users/$uid/grade"))
        assertEquals(200L, lire("users/$uid/points"))
    }

    @Test
    fun laBarreDeProgressionSuitLesPointsDuGrade() {
        val info = gerer()
        // (grade, points) to the step of the progress bar, 5 when the grade matches no band.
        val cas = listOf((0 to 99) to 0, (0 to 100) to 1, (3 to 499) to 4, (4 to 199) to 0, (4 to 200) to 1, (10 to 999) to 4,
            (11 to 300) to 1, (20 to 1999) to 4, (30 to 600) to 1, (50 to 3000) to 3, (70 to 4800) to 4, (80 to 2000) to 1,
            (100 to 2999) to 0, (100 to 12000) to 4, (-1 to 0) to 5)
        // The expected steps match the points divided by a fifth of the band's threshold, floored.
        // Grade 4 needs 1000, so a step is 200: 199 gives step 0 and 200 gives step 1. Grade 100
        // needs 15000, so 12000 / 3000 gives 4.
        for ((avant, etape) in cas) {
            info.saveInt("gradeJoueur", avant.first)
            info.saveInt("pointJoueur", avant.second)
            // gradeSup leaves its answer in the preferences under gradeSup instead of returning
            // it.
            info.gradeSup()
            assertEquals("$avant", etape, info.readInt("gradeSup"))
        }
    }

    @Test
    fun leNiveauSuitLeGrade() {
        val info = gerer()
        val cas = listOf(3 to "Chasseur Débutant", 4 to "Apprenti Chasseur", 8 to "Apprenti Chasseur", 9 to "Chasseur",
            15 to "Chasseur Motivé", 20 to "Chasseur Averti", 30 to "Chasseur Expérimenté", 50 to "Chasseur Confirmé",
            70 to "Chasseur Professionnel", 80 to "Fou de chasse", 100 to "Dieu de la chasse", -1 to "Chasseur Débutant")
        // In these cases the name changes at grades 4, 9, 15, 20, 30, 50, 70, 80 and 100; a grade
        // below zero, like -1, gets the first name.
        for ((grade, niveau) in cas) {
            info.saveInt("gradeJoueur", grade)
            info.niveauDuJoueur()
            assertEquals("$grade", niveau, info.readString("niveauJoueur"))
        }
        // The database name comes from the last call, which was made for grade -1.
        assertEquals("Chasseur Débutant", lire("users/${auth.currentUser!!.uid}/niveau"))
    }

    @Test
    fun leDonAjouteAuGainDuCreateurEtPaieLeJoueur() {
        val info = gerer()
        // The creator already has 100 points and 50 coins waiting, so the gift must add to them
        // rather than replace them.
        ecrire("JoueurInscrit/prénom/Créa/pointObtenuChasse/points", 100)
        ecrire("JoueurInscrit/prénom/Créa/pointObtenuChasse/pièces", 50)

        // The creator's waiting totals grow by 800 and 500, and the player's own points and coins
        // end at 10 and 20, from the 0 that joueurConnecte wrote.
        info.donPièce("Créa", 800, 500, 10, 20)
        // donPièce's reads and writes answer through the main looper, so the looper is idled
        // before reading.
        attendre()

        assertEquals(900L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/points"))
        assertEquals(550L, lire("JoueurInscrit/prénom/Créa/pointObtenuChasse/pièces"))
        val uid = auth.currentUser!!.uid
        assertEquals(10L, lire("users/$uid/points"))
        assertEquals(20L, lire("users/$uid/pièces"))
    }
}
