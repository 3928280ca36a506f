/*
 * Shows a rating screen for one hunt stored under "chasseLibreAcces" in the Firebase Realtime
 * Database, then folds the user's vote into that hunt's stored averages and rewards its creator.
 * onCreate takes the hunt key and creator name from the launching Intent and reads the hunt node
 * once to show its current score. The star click handlers record four scores and a difficulty in
 * fields, and each calls moyenneFinale, which shows the user's running total and reveals the
 * validate button once all five rows are chosen. validerLaNote reads the node again, writes the
 * new averages and vote count, and calls attributionDePoint; that method turns the user's total
 * into an amount, passes it to gérerInfo, and finirActivity then goes back to pagePrincipal.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlin.math.roundToInt

/**
 * Every star handler and validerLaNote is public, takes a single View and returns nothing, which
 * is the form Android needs for methods named in a layout's android:onClick attribute.
 */
class pageNoterLaChasse : AppCompatActivity() {

    /**
     * Built in onCreate with this activity and used only by attributionDePoint. It is lateinit, so
     * it must not be touched before onCreate runs.
     */
    private lateinit var gérerInfo: gererInfoJoueur
    /**
     * Key of the hunt's child under "chasseLibreAcces", taken from the "nomChasse" extra. Both
     * database reads and all the writes use it as their path.
     */
    var codeChasse = ""
    /**
     * Taken from the "nomCreateur" extra and passed unchanged to donPièce when the vote is
     * submitted.
     */
    var nomCreateur = ""
    /**
     * note1 to note4 hold the user's four scores. Each stays 0 until its star row is clicked and
     * is then between 1 and 5, so their sum runs from 4 to 20 once all are set.
     */
    var note1: Int = 0
    var note2: Int = 0
    var note3: Int = 0
    var note4: Int = 0
    /**
     * The user's difficulty choice, from 1 to 5 and 0 until chosen. It gates the validate button
     * and feeds the stored difficulty average, but it is never part of the score sum.
     */
    var difficultéChasse: Int = 0
    /**
     * Holds the rounded stored score after the onCreate read. The first star click overwrites it
     * with the user's own sum in moyenneFinale.
     */
    var noteChasse: Int = 0
    /**
     * note1Internet to note4Internet hold the per-criterion averages read from the database. Each
     * is at most 5 when every stored vote was 1 to 5, so their sum is shown as a score out of 20.
     */
    var note1Internet: Double = 0.0
    var note2Internet: Double = 0.0
    var note3Internet: Double = 0.0
    var note4Internet: Double = 0.0
    /**
     * Count of votes already folded into the stored averages. It is the weight given to the old
     * averages when a new vote is merged.
     */
    var nombreVote: Int = 0
    /**
     * Stored difficulty average, merged the same way as the four score averages.
     */
    var difficultéInternet: Double = 0.0

    /**
     * Sets up the screen and starts one asynchronous read. The star handlers can run before that
     * read's callback fires, because they do not depend on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_noter_la_chasse)
        gérerInfo = gererInfoJoueur(this)
        val bouttonValideLaNote: Button = findViewById(R.id.validezNote)
        // Hidden until moyenneFinale finds all five rows chosen, so an incomplete vote cannot be
        // submitted.
        bouttonValideLaNote.visibility = View.GONE
        //// connection au firebase
        auth = FirebaseAuth.getInstance()
        // The FirebaseDatabase instance is stored in a field, and validerLaNote reads it again
        // later to get its reference.
        database = FirebaseDatabase.getInstance()
        auth.currentUser
        val reference = database?.reference!!
        // The Bundle is checked for null. If there are no extras, codeChasse stays "" and
        // nomCreateur stays "".
        val intent: Bundle? = intent.extras
        if (intent != null) {
            codeChasse = intent.getString("nomChasse").toString()
            // These two values must be set before the query below, because codeChasse is part of
            // its path.
            nomCreateur = intent.getString("nomCreateur").toString()
        }
        // A single-value read fetches the hunt node once and does not keep listening, so the
        // displayed score does not change while the user is rating.
        reference.child("chasseLibreAcces").child(codeChasse)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val titrage: TextView = findViewById(R.id.nomChasseNoteText)
                    // The hunt key itself is shown as its title.
                    titrage.text = "Donnez une note pour la chasse: \n " + codeChasse
                    if (dataSnapshot!!.child("nombreVote").exists()){
                        note1Internet = dataSnapshot!!.child("note1").value.toString().toDouble()
                        note2Internet = dataSnapshot!!.child("note2").value.toString().toDouble()
                        note3Internet = dataSnapshot!!.child("note3").value.toString().toDouble()
                        note4Internet = dataSnapshot!!.child("note4").value.toString().toDouble()
                        nombreVote = dataSnapshot!!.child("nombreVote").value.toString().toInt()
                        difficultéInternet = dataSnapshot!!.child("difficulté").value.toString().toDouble()
                        // Adds the four averages and rounds once. For example, 3.5 + 4.25 + 2.0 +
                        // 4.75 = 14.5 rounds to 15 and is shown as "15/20".
                        noteChasse = (note1Internet + note2Internet + note3Internet + note4Internet).roundToInt()
                        val titrage2: TextView = findViewById((R.id.noteChasseActuel))
                        titrage2.text = "Note actuelle de la chasse: " + noteChasse + "/20, pour " + nombreVote +" votes."
                    } else {
                        val titrage2: TextView = findViewById((R.id.noteChasseActuel))
                        titrage2.text = "La chasse n'a pas encore été notée."
                    }
                }
                // If the read is cancelled, nothing happens: the labels keep their layout text and
                // no field is set.
                override fun onCancelled(error: DatabaseError) {
                }
            })

    }

    /**
     * Row 1, one star: the first star is filled and the other four are greyed. Each of the
     * twenty-five handlers works the same way, filling stars 1 to k of its row, greying stars k+1
     * to 5, setting that row's field to k and then calling moyenneFinale. Because every star in
     * the row is reset, clicking a lower star after a higher one lowers the displayed rating.
     */
    fun etoile11(button: View) {
        val bouton11: Button = findViewById(R.id.etoile11)
        bouton11.setBackgroundResource(R.drawable.etoileplein)
        val bouton12: Button = findViewById(R.id.etoile12)
        bouton12.setBackgroundResource(R.drawable.etoilegrise)
        val bouton13: Button = findViewById(R.id.etoile13)
        bouton13.setBackgroundResource(R.drawable.etoilegrise)
        val bouton14: Button = findViewById(R.id.etoile14)
        bouton14.setBackgroundResource(R.drawable.etoilegrise)
        val bouton15: Button = findViewById(R.id.etoile15)
        bouton15.setBackgroundResource(R.drawable.etoilegrise)
        note1 = 1
        moyenneFinale()
    }
    fun etoile12(button: View) {
        val bouton11: Button = findViewById(R.id.etoile11)
        bouton11.setBackgroundResource(R.drawable.etoileplein)
        val bouton12: Button = findViewById(R.id.etoile12)
        bouton12.setBackgroundResource(R.drawable.etoileplein)
        val bouton13: Button = findViewById(R.id.etoile13)
        bouton13.setBackgroundResource(R.drawable.etoilegrise)
        val bouton14: Button = findViewById(R.id.etoile14)
        bouton14.setBackgroundResource(R.drawable.etoilegrise)
        val bouton15: Button = findViewById(R.id.etoile15)
        bouton15.setBackgroundResource(R.drawable.etoilegrise)
        note1 = 2
        moyenneFinale()
    }
    fun etoile13(button: View) {
        val bouton11: Button = findViewById(R.id.etoile11)
        bouton11.setBackgroundResource(R.drawable.etoileplein)
        val bouton12: Button = findViewById(R.id.etoile12)
        bouton12.setBackgroundResource(R.drawable.etoileplein)
        val bouton13: Button = findViewById(R.id.etoile13)
        bouton13.setBackgroundResource(R.drawable.etoileplein)
        val bouton14: Button = findViewById(R.id.etoile14)
        bouton14.setBackgroundResource(R.drawable.etoilegrise)
        val bouton15: Button = findViewById(R.id.etoile15)
        bouton15.setBackgroundResource(R.drawable.etoilegrise)
        note1 = 3
        moyenneFinale()
    }
    fun etoile14(button: View) {
        val bouton11: Button = findViewById(R.id.etoile11)
        bouton11.setBackgroundResource(R.drawable.etoileplein)
        val bouton12: Button = findViewById(R.id.etoile12)
        bouton12.setBackgroundResource(R.drawable.etoileplein)
        val bouton13: Button = findViewById(R.id.etoile13)
        bouton13.setBackgroundResource(R.drawable.etoileplein)
        val bouton14: Button = findViewById(R.id.etoile14)
        bouton14.setBackgroundResource(R.drawable.etoileplein)
        val bouton15: Button = findViewById(R.id.etoile15)
        bouton15.setBackgroundResource(R.drawable.etoilegrise)
        note1 = 4
        moyenneFinale()
    }
    fun etoile15(button: View) {
        val bouton11: Button = findViewById(R.id.etoile11)
        bouton11.setBackgroundResource(R.drawable.etoileplein)
        val bouton12: Button = findViewById(R.id.etoile12)
        bouton12.setBackgroundResource(R.drawable.etoileplein)
        val bouton13: Button = findViewById(R.id.etoile13)
        bouton13.setBackgroundResource(R.drawable.etoileplein)
        val bouton14: Button = findViewById(R.id.etoile14)
        bouton14.setBackgroundResource(R.drawable.etoileplein)
        val bouton15: Button = findViewById(R.id.etoile15)
        bouton15.setBackgroundResource(R.drawable.etoileplein)
        note1 = 5
        moyenneFinale()
    }

    /**
     * Row 2 handlers follow the row 1 pattern and set note2.
     */
    fun etoile21(button: View) {
        val bouton21: Button = findViewById(R.id.etoile21)
        bouton21.setBackgroundResource(R.drawable.etoileplein)
        val bouton22: Button = findViewById(R.id.etoile22)
        bouton22.setBackgroundResource(R.drawable.etoilegrise)
        val bouton23: Button = findViewById(R.id.etoile23)
        bouton23.setBackgroundResource(R.drawable.etoilegrise)
        val bouton24: Button = findViewById(R.id.etoile24)
        bouton24.setBackgroundResource(R.drawable.etoilegrise)
        val bouton25: Button = findViewById(R.id.etoile25)
        bouton25.setBackgroundResource(R.drawable.etoilegrise)
        note2 = 1
        moyenneFinale()
    }
    fun etoile22(button: View) {
        val bouton21: Button = findViewById(R.id.etoile21)
        bouton21.setBackgroundResource(R.drawable.etoileplein)
        val bouton22: Button = findViewById(R.id.etoile22)
        bouton22.setBackgroundResource(R.drawable.etoileplein)
        val bouton23: Button = findViewById(R.id.etoile23)
        bouton23.setBackgroundResource(R.drawable.etoilegrise)
        val bouton24: Button = findViewById(R.id.etoile24)
        bouton24.setBackgroundResource(R.drawable.etoilegrise)
        val bouton25: Button = findViewById(R.id.etoile25)
        bouton25.setBackgroundResource(R.drawable.etoilegrise)
        note2 = 2
        moyenneFinale()
    }
    fun etoile23(button: View) {
        val bouton21: Button = findViewById(R.id.etoile21)
        bouton21.setBackgroundResource(R.drawable.etoileplein)
        val bouton22: Button = findViewById(R.id.etoile22)
        bouton22.setBackgroundResource(R.drawable.etoileplein)
        val bouton23: Button = findViewById(R.id.etoile23)
        bouton23.setBackgroundResource(R.drawable.etoileplein)
        val bouton24: Button = findViewById(R.id.etoile24)
        bouton24.setBackgroundResource(R.drawable.etoilegrise)
        val bouton25: Button = findViewById(R.id.etoile25)
        bouton25.setBackgroundResource(R.drawable.etoilegrise)
        note2 = 3
        moyenneFinale()
    }
    fun etoile24(button: View) {
        val bouton21: Button = findViewById(R.id.etoile21)
        bouton21.setBackgroundResource(R.drawable.etoileplein)
        val bouton22: Button = findViewById(R.id.etoile22)
        bouton22.setBackgroundResource(R.drawable.etoileplein)
        val bouton23: Button = findViewById(R.id.etoile23)
        bouton23.setBackgroundResource(R.drawable.etoileplein)
        val bouton24: Button = findViewById(R.id.etoile24)
        bouton24.setBackgroundResource(R.drawable.etoileplein)
        val bouton25: Button = findViewById(R.id.etoile25)
        bouton25.setBackgroundResource(R.drawable.etoilegrise)
        note2 = 4
        moyenneFinale()
    }
    fun etoile25(button: View) {
        val bouton21: Button = findViewById(R.id.etoile21)
        bouton21.setBackgroundResource(R.drawable.etoileplein)
        val bouton22: Button = findViewById(R.id.etoile22)
        bouton22.setBackgroundResource(R.drawable.etoileplein)
        val bouton23: Button = findViewById(R.id.etoile23)
        bouton23.setBackgroundResource(R.drawable.etoileplein)
        val bouton24: Button = findViewById(R.id.etoile24)
        bouton24.setBackgroundResource(R.drawable.etoileplein)
        val bouton25: Button = findViewById(R.id.etoile25)
        bouton25.setBackgroundResource(R.drawable.etoileplein)
        note2 = 5
        moyenneFinale()
    }

    /**
     * Row 3 handlers follow the same pattern and set note3.
     */
    fun etoile31(button: View) {
        val bouton31: Button = findViewById(R.id.etoile31)
        bouton31.setBackgroundResource(R.drawable.etoileplein)
        val bouton32: Button = findViewById(R.id.etoile32)
        bouton32.setBackgroundResource(R.drawable.etoilegrise)
        val bouton33: Button = findViewById(R.id.etoile33)
        bouton33.setBackgroundResource(R.drawable.etoilegrise)
        val bouton34: Button = findViewById(R.id.etoile34)
        bouton34.setBackgroundResource(R.drawable.etoilegrise)
        val bouton35: Button = findViewById(R.id.etoile35)
        bouton35.setBackgroundResource(R.drawable.etoilegrise)
        note3 = 1
        moyenneFinale()
    }
    fun etoile32(button: View) {
        val bouton31: Button = findViewById(R.id.etoile31)
        bouton31.setBackgroundResource(R.drawable.etoileplein)
        val bouton32: Button = findViewById(R.id.etoile32)
        bouton32.setBackgroundResource(R.drawable.etoileplein)
        val bouton33: Button = findViewById(R.id.etoile33)
        bouton33.setBackgroundResource(R.drawable.etoilegrise)
        val bouton34: Button = findViewById(R.id.etoile34)
        bouton34.setBackgroundResource(R.drawable.etoilegrise)
        val bouton35: Button = findViewById(R.id.etoile35)
        bouton35.setBackgroundResource(R.drawable.etoilegrise)
        note3 = 2
        moyenneFinale()
    }
    fun etoile33(button: View) {
        val bouton31: Button = findViewById(R.id.etoile31)
        bouton31.setBackgroundResource(R.drawable.etoileplein)
        val bouton32: Button = findViewById(R.id.etoile32)
        bouton32.setBackgroundResource(R.drawable.etoileplein)
        val bouton33: Button = findViewById(R.id.etoile33)
        bouton33.setBackgroundResource(R.drawable.etoileplein)
        val bouton34: Button = findViewById((R.id.etoile34))
        bouton34.setBackgroundResource(R.drawable.etoilegrise)
        val bouton35: Button = findViewById(R.id.etoile35)
        bouton35.setBackgroundResource(R.drawable.etoilegrise)
        note3 = 3
        moyenneFinale()
    }
    fun etoile34(button: View) {
        val bouton31: Button = findViewById(R.id.etoile31)
        bouton31.setBackgroundResource(R.drawable.etoileplein)
        val bouton32: Button = findViewById(R.id.etoile32)
        bouton32.setBackgroundResource(R.drawable.etoileplein)
        val bouton33: Button = findViewById(R.id.etoile33)
        bouton33.setBackgroundResource(R.drawable.etoileplein)
        val bouton34: Button = findViewById(R.id.etoile34)
        bouton34.setBackgroundResource(R.drawable.etoileplein)
        val bouton35: Button = findViewById(R.id.etoile35)
        bouton35.setBackgroundResource(R.drawable.etoilegrise)
        note3 = 4
        moyenneFinale()
    }
    fun etoile35(button: View) {
        val bouton31: Button = findViewById(R.id.etoile31)
        bouton31.setBackgroundResource(R.drawable.etoileplein)
        val bouton32: Button = findViewById(R.id.etoile32)
        bouton32.setBackgroundResource(R.drawable.etoileplein)
        val bouton33: Button = findViewById(R.id.etoile33)
        bouton33.setBackgroundResource(R.drawable.etoileplein)
        val bouton34: Button = findViewById(R.id.etoile34)
        bouton34.setBackgroundResource(R.drawable.etoileplein)
        val bouton35: Button = findViewById(R.id.etoile35)
        bouton35.setBackgroundResource(R.drawable.etoileplein)
        note3 = 5
        moyenneFinale()
    }

    /**
     * Row 4 handlers follow the same pattern and set note4.
     */
    fun etoile41(button: View) {
        val bouton41: Button = findViewById(R.id.etoile41)
        bouton41.setBackgroundResource(R.drawable.etoileplein)
        val bouton42: Button = findViewById(R.id.etoile42)
        bouton42.setBackgroundResource(R.drawable.etoilegrise)
        val bouton43: Button = findViewById(R.id.etoile43)
        bouton43.setBackgroundResource(R.drawable.etoilegrise)
        val bouton44: Button = findViewById(R.id.etoile44)
        bouton44.setBackgroundResource(R.drawable.etoilegrise)
        val bouton45: Button = findViewById(R.id.etoile45)
        bouton45.setBackgroundResource(R.drawable.etoilegrise)
        note4 = 1
        moyenneFinale()
    }
    fun etoile42(button: View) {
        val bouton41: Button = findViewById(R.id.etoile41)
        bouton41.setBackgroundResource(R.drawable.etoileplein)
        val bouton42: Button = findViewById(R.id.etoile42)
        bouton42.setBackgroundResource(R.drawable.etoileplein)
        val bouton43: Button = findViewById(R.id.etoile43)
        bouton43.setBackgroundResource(R.drawable.etoilegrise)
        val bouton44: Button = findViewById(R.id.etoile44)
        bouton44.setBackgroundResource(R.drawable.etoilegrise)
        val bouton45: Button = findViewById(R.id.etoile45)
        bouton45.setBackgroundResource(R.drawable.etoilegrise)
        note4 = 2
        moyenneFinale()
    }
    fun etoile43(button: View) {
        val bouton41: Button = findViewById(R.id.etoile41)
        bouton41.setBackgroundResource(R.drawable.etoileplein)
        val bouton42: Button = findViewById(R.id.etoile42)
        bouton42.setBackgroundResource(R.drawable.etoileplein)
        val bouton43: Button = findViewById(R.id.etoile43)
        bouton43.setBackgroundResource(R.drawable.etoileplein)
        val bouton44: Button = findViewById(R.id.etoile44)
        bouton44.setBackgroundResource(R.drawable.etoilegrise)
        val bouton45: Button = findViewById(R.id.etoile45)
        bouton45.setBackgroundResource(R.drawable.etoilegrise)
        note4 = 3
        moyenneFinale()
    }
    fun etoile44(button: View) {
        val bouton41: Button = findViewById(R.id.etoile41)
        bouton41.setBackgroundResource(R.drawable.etoileplein)
        val bouton42: Button = findViewById(R.id.etoile42)
        bouton42.setBackgroundResource(R.drawable.etoileplein)
        val bouton43: Button = findViewById(R.id.etoile43)
        bouton43.setBackgroundResource(R.drawable.etoileplein)
        val bouton44: Button = findViewById(R.id.etoile44)
        bouton44.setBackgroundResource(R.drawable.etoileplein)
        val bouton45: Button = findViewById(R.id.etoile45)
        bouton45.setBackgroundResource(R.drawable.etoilegrise)
        note4 = 4
        moyenneFinale()
    }
    fun etoile45(button: View) {
        val bouton41: Button = findViewById(R.id.etoile41)
        bouton41.setBackgroundResource(R.drawable.etoileplein)
        val bouton42: Button = findViewById(R.id.etoile42)
        bouton42.setBackgroundResource(R.drawable.etoileplein)
        val bouton43: Button = findViewById(R.id.etoile43)
        bouton43.setBackgroundResource(R.drawable.etoileplein)
        val bouton44: Button = findViewById(R.id.etoile44)
        bouton44.setBackgroundResource(R.drawable.etoileplein)
        val bouton45: Button = findViewById(R.id.etoile45)
        bouton45.setBackgroundResource(R.drawable.etoileplein)
        note4 = 5
        moyenneFinale()
    }

    /**
     * Row 5 handlers record difficultéChasse instead of a score. That changes when the validate
     * button appears but not the displayed sum.
     */
    fun etoile51(button: View) {
        val bouton51: Button = findViewById(R.id.etoile51)
        bouton51.setBackgroundResource(R.drawable.etoileplein)
        val bouton52: Button = findViewById(R.id.etoile52)
        bouton52.setBackgroundResource(R.drawable.etoilegrise)
        val bouton53: Button = findViewById(R.id.etoile53)
        bouton53.setBackgroundResource(R.drawable.etoilegrise)
        val bouton54: Button = findViewById(R.id.etoile54)
        bouton54.setBackgroundResource(R.drawable.etoilegrise)
        val bouton55: Button = findViewById(R.id.etoile55)
        bouton55.setBackgroundResource(R.drawable.etoilegrise)
        difficultéChasse = 1
        moyenneFinale()
    }
    fun etoile52(button: View) {
        val bouton51: Button = findViewById(R.id.etoile51)
        bouton51.setBackgroundResource(R.drawable.etoileplein)
        val bouton52: Button = findViewById(R.id.etoile52)
        bouton52.setBackgroundResource(R.drawable.etoileplein)
        val bouton53: Button = findViewById(R.id.etoile53)
        bouton53.setBackgroundResource(R.drawable.etoilegrise)
        val bouton54: Button = findViewById(R.id.etoile54)
        bouton54.setBackgroundResource(R.drawable.etoilegrise)
        val bouton55: Button = findViewById(R.id.etoile55)
        bouton55.setBackgroundResource(R.drawable.etoilegrise)
        difficultéChasse = 2
        moyenneFinale()
    }
    fun etoile53(button: View) {
        val bouton51: Button = findViewById(R.id.etoile51)
        bouton51.setBackgroundResource(R.drawable.etoileplein)
        val bouton52: Button = findViewById(R.id.etoile52)
        bouton52.setBackgroundResource(R.drawable.etoileplein)
        val bouton53: Button = findViewById(R.id.etoile53)
        bouton53.setBackgroundResource(R.drawable.etoileplein)
        val bouton54: Button = findViewById(R.id.etoile54)
        bouton54.setBackgroundResource(R.drawable.etoilegrise)
        val bouton55: Button = findViewById(R.id.etoile55)
        bouton55.setBackgroundResource(R.drawable.etoilegrise)
        difficultéChasse = 3
        moyenneFinale()
    }
    fun etoile54(button: View) {
        val bouton51: Button = findViewById(R.id.etoile51)
        bouton51.setBackgroundResource(R.drawable.etoileplein)
        val bouton52: Button = findViewById(R.id.etoile52)
        bouton52.setBackgroundResource(R.drawable.etoileplein)
        val bouton53: Button = findViewById(R.id.etoile53)
        bouton53.setBackgroundResource(R.drawable.etoileplein)
        val bouton54: Button = findViewById(R.id.etoile54)
        bouton54.setBackgroundResource(R.drawable.etoileplein)
        val bouton55: Button = findViewById(R.id.etoile55)
        bouton55.setBackgroundResource(R.drawable.etoilegrise)
        difficultéChasse = 4
        moyenneFinale()
    }
    fun etoile55(button: View) {
        val bouton51: Button = findViewById(R.id.etoile51)
        bouton51.setBackgroundResource(R.drawable.etoileplein)
        val bouton52: Button = findViewById(R.id.etoile52)
        bouton52.setBackgroundResource(R.drawable.etoileplein)
        val bouton53: Button = findViewById(R.id.etoile53)
        bouton53.setBackgroundResource(R.drawable.etoileplein)
        val bouton54: Button = findViewById(R.id.etoile54)
        bouton54.setBackgroundResource(R.drawable.etoileplein)
        val bouton55: Button = findViewById(R.id.etoile55)
        bouton55.setBackgroundResource(R.drawable.etoileplein)
        difficultéChasse = 5
        moyenneFinale()
    }

    /**
     * Called after every star click. It recomputes the sum from all four fields, so an unchosen
     * row counts as 0: for example, 4 + 5 + 0 + 0 shows "9/20".
     */
    @SuppressLint("SetTextI18n")
    fun moyenneFinale() {
        noteChasse = note1 + note2 + note3 + note4
        val titrage2 = findViewById<TextView>(R.id.moyenneFinaleAtttribuer)
        titrage2.text = "Moyenne attribuée: " + noteChasse + "/20"
        // The button is only ever made visible here and nothing hides it again. Once all five rows
        // have a value, later clicks can only change the values, never set one back to 0.
        if (note1 > 0 && note2 > 0 && note3 > 0 && note4 > 0 && difficultéChasse > 0) {
            val bouton: Button = findViewById(R.id.validezNote)
            bouton.visibility = View.VISIBLE
        }
    }

    /**
     * The node is read again here instead of reusing the onCreate values. Votes saved by others in
     * between are then part of the merge.
     */
    fun validerLaNote(button: View) {
        val reference = database?.reference!!
        reference.child("chasseLibreAcces").child(codeChasse)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Each average is updated as a running mean: (old average × count + new score)
                    // / (count + 1). For example, a stored 4.0 over 3 votes plus a new 2 gives
                    // (12.0 + 2) / 4 = 3.5. The Int score is promoted to Double, so a fractional
                    // value is stored.
                    if (dataSnapshot!!.child("nombreVote").exists()){
                        note1Internet = dataSnapshot!!.child("note1").value.toString().toDouble()
                        note2Internet = dataSnapshot!!.child("note2").value.toString().toDouble()
                        note3Internet = dataSnapshot!!.child("note3").value.toString().toDouble()
                        note4Internet = dataSnapshot!!.child("note4").value.toString().toDouble()
                        nombreVote = dataSnapshot!!.child("nombreVote").value.toString().toInt()
                        difficultéInternet = dataSnapshot!!.child("difficulté").value.toString().toDouble()
                        // These are six separate setValue calls, one per child, not a single
                        // combined update.
                        reference.child("chasseLibreAcces").child(codeChasse).child("note1").setValue((note1Internet*nombreVote+note1)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note2").setValue((note2Internet*nombreVote+note2)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note3").setValue((note3Internet*nombreVote+note3)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note4").setValue((note4Internet*nombreVote+note4)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("difficulté").setValue((difficultéInternet*nombreVote+difficultéChasse)/(nombreVote+1))
                        // The count is written after the averages, and attributionDePoint is only
                        // called once all six writes have been started.
                        reference.child("chasseLibreAcces").child(codeChasse).child("nombreVote").setValue(nombreVote+1)
                        attributionDePoint()
                    } else if (dataSnapshot.exists()) {
                        reference.child("chasseLibreAcces").child(codeChasse).child("note1").setValue((note1Internet*nombreVote+note1)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note2").setValue((note2Internet*nombreVote+note2)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note3").setValue((note3Internet*nombreVote+note3)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("note4").setValue((note4Internet*nombreVote+note4)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("difficulté").setValue((difficultéInternet*nombreVote+difficultéChasse)/(nombreVote+1))
                        reference.child("chasseLibreAcces").child(codeChasse).child("nombreVote").setValue(nombreVote+1)
                        attributionDePoint()
                    } else {
                        attributionDePoint()
                    }
                }
                // If this read is cancelled, no write, no reward and no navigation happen, and the
                // user stays on this page.
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }
    /**
     * Maps the user's four-score sum to an amount: 0 to 6 gives 0, 7 to 10 gives 100, 11 to 14
     * gives 200, 15 to 18 gives 1000, and 19 or 20 gives 2000. For example, 4 + 4 + 3 + 5 = 16
     * gives 1000. Difficulty plays no part. Since this only runs after all four rows are set, the
     * lowest possible sum is 4, which falls in the 0 tier.
     */
    fun attributionDePoint(){
        var montantDonné = 0
        if (note1+note2+note3+note4 in 0..6){
            montantDonné = 0
        } else if (note1+note2+note3+note4 in 7..10){
            montantDonné = 100
        } else if(note1+note2+note3+note4 in 11..14){
            montantDonné = 200
        } else if(note1+note2+note3+ note4 in 15..18){
            montantDonné = 1000
        }else if(note1+note2+note3+ note4 in 19..20){
            montantDonné = 2000
        }
        // Passes the creator name, the amount twice, and two fixed 500 values to donPièce. What
        // donPièce does with them is defined in gererInfoJoueur.
        gérerInfo.donPièce(nomCreateur, montantDonné,montantDonné,500, 500)
        finirActivity()
    }
    /**
     * Starts pagePrincipal, then finish() removes this activity from the back stack, so Back does
     * not return to a rating page that has already been submitted.
     */
    fun finirActivity(){
        val intent = Intent(this, pagePrincipal::class.java)
        startActivity(intent)
        finish()
    }
}
