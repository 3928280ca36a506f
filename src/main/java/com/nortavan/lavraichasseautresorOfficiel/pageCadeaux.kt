/*
 * Shows the player's coin count, read from gererInfoJoueur under the key "pièceJoueur", and
 * re-reads it every two seconds while the activity is alive. The refresh loop starts in onCreate
 * and ends once the activity is destroyed. A button handler leaves for achatPieces.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class pageCadeaux : AppCompatActivity() {
    private lateinit var gérerInfo : gererInfoJoueur
    lateinit var auth : FirebaseAuth
    var database : FirebaseDatabase? = null
    var databaseReference: DatabaseReference? = null
    /**
     * Last coin count read by actualiserPièces. It is overwritten on each refresh, so any change
     * stored through gererInfoJoueur shows up within about two seconds.
     */
    var pièceJoueur : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_cadeaux)
        gérerInfo = gererInfoJoueur(this)
        actualiserPièces()
    }

    // Refreshes the coin counter, then schedules itself again every 2 seconds
    fun actualiserPièces(){
        pièceJoueur = gérerInfo.readInt("pièceJoueur")
        // A count of exactly 0 gets its own sentence instead of "Vous avez 0 pièces".
        if (pièceJoueur == 0){
            val nbrPièceTextView = findViewById<TextView>(R.id.nombrePieceText)
            nbrPièceTextView.text = "Vous n'avez pas encore de pièce!"
        }else{
            val nbrPièceTextView = findViewById<TextView>(R.id.nombrePieceText)
            nbrPièceTextView.text = "Vous avez $pièceJoueur pièces"
        }

        val mainHandler = Handler()
        // Each pass posts exactly one new callback, which keeps the refresh going every 2 seconds
        // until the page is destroyed.
        mainHandler.postDelayed({
            if (!isDestroyed) actualiserPièces()
        }, 2000)
    }

    fun allerAchatPièces(button: View){
        startActivity(Intent(this, achatPieces::class.java))
        // Finishing sets isDestroyed, so the pending refresh callback sees it and stops the loop.
        // Pressing back from achatPieces does not return here.
        finish()
    }
}
