/*
 * Screen that stores a player's reason for reporting a hunt and then closes. onCreate must run
 * first: it fetches the auth and database instances and reads the hunt name. The title and the
 * write path in validerSignalement both use that name.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Lets a player report the hunt named by the "nomChasse" extra. The reason is stored under
 * chasseSignaler/<hunt name>/<uid>, so a second report by the same player replaces the first.
 */
class signalerChasse : AppCompatActivity() {

    /**
     * Stays empty when the intent carries no extras, and it is the child key the report is written
     * under.
     */
    var nomChasse = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signaler_chasse)

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()

        val extras = intent.extras
        if (extras != null) {
            nomChasse = extras.getString("nomChasse").toString()
        }
        findViewById<TextView>(R.id.nomChasseSignalerText).text = "Signaler la chasse: $nomChasse"
    }

    fun validerSignalement(button: View) {
        val raison = findViewById<EditText>(R.id.raisonSignalementText).text.toString().trim()
        // A reason made only of spaces is empty after trim, so nothing is written and the screen
        // stays open.
        if (raison.isEmpty()) {
            // Clearing the field removes the typed spaces, so the warning hint becomes visible.
            findViewById<EditText>(R.id.raisonSignalementText).setText("")
            findViewById<EditText>(R.id.raisonSignalementText).hint = "Entrez la raison du signalement!"
        } else {
            val user = auth.currentUser
            database?.reference!!.child("chasseSignaler").child(nomChasse).child(user?.uid!!).setValue(raison)
            Toast.makeText(this, "Merci pour votre signalement!", Toast.LENGTH_LONG).show()
            // The screen closes as soon as the write is issued; the write's completion is not
            // awaited.
            finish()
        }
    }
}
