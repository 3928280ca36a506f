/*
 * Shows the details of one public hunt stored under chasseLibreAcces and lets the signed-in user
 * join it. onCreate reads the hunt name from the intent and fetches déplacement and codeDeLaChasse
 * once. chargerInfo then reads the same node again for travel details and ratings. afficherInfo
 * fills the travel lines from deplacement, and noteChasseInternet fills the rating lines from the
 * vote fields; both depend on fields set by those reads. buttonRejoindreChasse records the hunt
 * for the user and opens chassePersoRejoins with the code and the name.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.math.roundToInt

class infoChasseCellule : AppCompatActivity() {

    /**
     * Travel flag read from déplacement. afficherInfo handles only 1 and 0, so any other value
     * leaves the travel lines untouched.
     */
    var deplacement : Int=0
    var codePostal : String=""
    var distance : String=""
    /**
     * The join code is passed on to chassePersoRejoins. It stays empty until the first read
     * completes.
     */
    var codeDeChasse : String =""
    var nomChasse : String = ""
    var locomotion : String=""
    var difficulté : Int=0
    /**
     * Rounded ratings out of 5. They stay 0 when the hunt has no nombreVote entry.
     */
    var note1 : Int=0
    var note2 : Int=0
    var note3 : Int=0
    var note4 : Int=0
    var noteTotal : Int=0
    var nombreVote : Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_chasse_cellule)

        // auth and database are the shared top-level properties
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()

        val bundleNom = intent.extras
        if (bundleNom != null) {
            nomChasse=bundleNom.getString("nomChasse").toString()
        }

        // This read must finish before chargerInfo runs, because afficherInfo decides the travel
        // lines from the deplacement set here.
        database!!.reference.child("chasseLibreAcces").child(nomChasse).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                deplacement=snapshot.child("déplacement").value.toString().toInt()
                codeDeChasse=snapshot.child("codeDeLaChasse").value.toString()

                chargerInfo()
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })



    }


    fun chargerInfo(){
        database!!.reference.child("chasseLibreAcces").child(nomChasse).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                // Travel details are read only when déplacement is 1. Otherwise codePostal,
                // locomotion and distance keep their initial empty values.
                if(snapshot.child("déplacement").value.toString().toInt()==1){

                    codePostal=snapshot.child("codePostal").value.toString()
                    locomotion=snapshot.child("locomotion").value.toString()
                    distance=snapshot.child("distance").value.toString()

                }

                // Ratings are read only when nombreVote exists. Each is parsed as a Double and
                // rounded, so 3.6 becomes 4 and 2.5 becomes 3.
                if(snapshot.child("nombreVote").exists()){
                    note1=snapshot.child("note1").value.toString().toDouble().roundToInt()
                    note2=snapshot.child("note2").value.toString().toDouble().roundToInt()
                    note3=snapshot.child("note3").value.toString().toDouble().roundToInt()
                    note4=snapshot.child("note4").value.toString().toDouble().roundToInt()
                    difficulté=snapshot.child("difficulté").value.toString().toDouble().roundToInt()
                    nombreVote=snapshot.child("nombreVote").value.toString().toInt()

                    afficherInfo()
                    noteChasseInternet()

                }

                // Runs whether or not votes exist, so a hunt without nombreVote still shows its
                // name, its travel lines and the not-yet-rated message.
                afficherInfo()
                noteChasseInternet()

            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }


    fun afficherInfo(){

        findViewById<TextView>(R.id.nomChasseText).text="Nom de la chasse: ${nomChasse}"


        if(deplacement==1){

            findViewById<TextView>(R.id.deplacementText).text="Déplacement:  OUI"
            findViewById<TextView>(R.id.locomotionText).text="Moyen de locomotion conseillé: ${locomotion}"
            findViewById<TextView>(R.id.distanceText).text="Distance approximative: ${distance} kms"
        }

        if(deplacement ==0){

            findViewById<TextView>(R.id.deplacementText).text="Déplacement:  NON"

            findViewById<TextView>(R.id.locomotionText).text=""
            findViewById<TextView>(R.id.distanceText).text=""


        }


    }


    fun noteChasseInternet(){

        // Zero votes, including a hunt with no nombreVote entry, blanks every rating line and
        // shows only the not-rated text.
        if(nombreVote==0){

            findViewById<TextView>(R.id.noteGlobalText).text="La chasse n'a pas encore été notée."
            findViewById<TextView>(R.id.nombreVoteText).text=""
            findViewById<TextView>(R.id.note1Text).text=""
            findViewById<TextView>(R.id.note2Text).text=""
            findViewById<TextView>(R.id.note3Text).text=""
            findViewById<TextView>(R.id.note4Text).text=""
            findViewById<TextView>(R.id.difficulteText).text=""

        }else {

            // The four ratings out of 5 add up to a score out of 20; for example, 4+3+5+4 shows
            // 17/20.
            noteTotal= note1+note2+note3+note4


            findViewById<TextView>(R.id.difficulteText).text="Difficulté: ${difficulté}/5"
            findViewById<TextView>(R.id.noteGlobalText).text="Note globale de cette chasse: ${noteTotal}/20"
            findViewById<TextView>(R.id.nombreVoteText).text="Nombres de votes: ${nombreVote}"
            findViewById<TextView>(R.id.note1Text).text="La chasse a plu: ${note1}/5"
            findViewById<TextView>(R.id.note2Text).text="Les indices sont facile à comprendre: ${note2}/5"
            findViewById<TextView>(R.id.note3Text).text="Durée de la chasse: ${note3}/5"
            findViewById<TextView>(R.id.note4Text).text="Recommandé: ${note4}/5"

        }
    }


    /**
     * Click handler. It needs a signed-in user, because currentUser?.uid!! throws when no one is
     * signed in.
     */
    fun buttonRejoindreChasse(button: View){

        var currentUser = auth.currentUser
        // Stores the hunt name under users, then the uid, then enigmeEnCour, using the same name
        // as both key and value. The next screen starts without waiting for this write.
        database!!.reference.child("users").child(currentUser?.uid!!).child("enigmeEnCour").child(nomChasse).setValue(nomChasse)
        var intent= Intent(this,chassePersoRejoins::class.java)
        // codeDeChasse is still empty if the button is pressed before the first read returns.
        intent.putExtra("codeDeChasse", codeDeChasse)
        intent.putExtra("nomChasse",nomChasse)
        startActivity(intent)
    }
}
