/*
 * Lets a signed-in user redeem a bonus code stored in Firebase Realtime Database, and offers a
 * button to send an email. On creation the activity loads the codes this user has already redeemed
 * and the list of valid codes. It reveals the input field and button only once the valid codes
 * have arrived. validerCode checks the typed text against both lists, collects the code's reward
 * keys into récompenseGain, then calls ajoutDesRecompense. That method reads the amounts, passes
 * each to gérerInfo and records the code under the user through ajoutCodeEntrer, with
 * codeAchercher carrying the code between these steps.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class pageContactEtCodeBonus : AppCompatActivity() {

    var database : FirebaseDatabase? =  null
    var databaseReference: DatabaseReference? = null

    /**
     * Amounts from the latest redemption, reset to zero at the start of each reward read and shown
     * in the result hint.
     */
    var pièceGagner = 0
    var pointGagner = 0
    var gradeGagner = 0

    /**
     * Keys under users/<uid>/codeBonusEntrer plus each code redeemed in this session, so entering
     * the same code again is refused without a new read.
     */
    var codeDejaEntrer : ArrayList<String> = ArrayList()
    /**
     * Keys of the codeBonus node; a typed code matches only if it equals a key exactly, case and
     * spaces included.
     */
    var codeValable : ArrayList<String> = ArrayList()
    /**
     * Set by validerCode and read later by ajoutDesRecompense and ajoutCodeEntrer, so those calls
     * all act on the code typed at validation.
     */
    var codeAchercher : String = ""

    /**
     * Reward kinds (child keys such as "points") of the code being redeemed; ajoutDesRecompense
     * grants only kinds listed here.
     */
    var récompenseGain : ArrayList<String> = ArrayList()

    lateinit var auth : FirebaseAuth
    lateinit var gérerInfo: gererInfoJoueur

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_contact_et_code_bonus)

        gérerInfo = gererInfoJoueur(this)

        // Hidden until the codeBonus list has loaded, so a code is not checked against an empty
        // codeValable.
        findViewById<EditText>(R.id.textCodeBonusEntrer).visibility = View.GONE
        findViewById<Button>(R.id.validerCodeBonus).visibility = View.GONE

        auth = FirebaseAuth.getInstance()

        database = FirebaseDatabase.getInstance()
        val user = auth.currentUser

        val databaseReference : DatabaseReference = database?.reference!!

        // Requires a signed-in user, since the uid is read with !!.
        databaseReference.child("users").child(user?.uid!!).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.child("codeBonusEntrer").exists()){
                    snapshot.child("codeBonusEntrer").children.forEach(){ code ->
                        codeDejaEntrer.add(code.key!!)
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        // Reveals the input and button once every valid code key has been collected.
        databaseReference.child("codeBonus").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.children.forEach {  code ->
                    codeValable.add(code.key!!)
                }
                findViewById<EditText>(R.id.textCodeBonusEntrer).visibility = View.VISIBLE
                findViewById<Button>(R.id.validerCodeBonus).visibility = View.VISIBLE
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    /**
     * Hides the button while a check runs; each branch shows it again, the success branch only
     * after ajoutDesRecompense has applied the rewards.
     */
    fun validerCode( button : View){
        findViewById<Button>(R.id.validerCodeBonus).visibility = View.GONE
        val user = auth.currentUser
        val databaseReference : DatabaseReference = database?.reference!!
        codeAchercher = findViewById<EditText>(R.id.textCodeBonusEntrer).text.toString()
        if(codeValable.contains(codeAchercher)){
            // A code present in both lists only clears the field and shows the already-used hint.
            if(codeDejaEntrer.contains(codeAchercher)){
                findViewById<EditText>(R.id.textCodeBonusEntrer).setText("")
                findViewById<EditText>(R.id.textCodeBonusEntrer).hint = "Le code à déjà était utilisé!"
                findViewById<Button>(R.id.validerCodeBonus).visibility = View.VISIBLE
            }else{
                findViewById<EditText>(R.id.textCodeBonusEntrer).setText("Chargement des gains...")
                databaseReference.child("codeBonus").child(codeAchercher).child("recompenseGagner").addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        snapshot.children.forEach {recompense ->
                            récompenseGain.add(recompense.key!!)
                        }
                        // Marks the code as used locally before rewards are granted, so pressing
                        // again with the same text takes the already-used branch.
                        codeDejaEntrer.add(codeAchercher)
                        ajoutDesRecompense()
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }


                })

            }
        }else{
            findViewById<Button>(R.id.validerCodeBonus).visibility = View.VISIBLE
            findViewById<EditText>(R.id.textCodeBonusEntrer).setText("")
            findViewById<EditText>(R.id.textCodeBonusEntrer).hint = "Le code entré n'existe pas!"
        }

    }

    fun ajoutDesRecompense(){

        val databaseReference : DatabaseReference = database?.reference!!

        // Reads the same node again for each reward's value; the keys in récompenseGain decide
        // which values are applied.
        databaseReference.child("codeBonus").child(codeAchercher).child("recompenseGagner").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                pièceGagner = 0
                pointGagner = 0
                gradeGagner = 0
                if(récompenseGain.contains("points") && snapshot.child("points").exists()){
                    // Parsed through toString().toInt(), so a stored 50 or "50" both give 50; a
                    // kind absent from the node keeps 0. Example: {points: 50, pièces: 10} ends
                    // with the hint "10 pièces, 50 points, 0 grade supp!".
                    pointGagner = snapshot.child("points").value.toString().toInt()
                    gérerInfo.ajoutPointJoueur(pointGagner)
                    // Records the code under the user each time a reward kind is granted.
                    ajoutCodeEntrer()
                }
                if(récompenseGain.contains("pièces") && snapshot.child("pièces").exists()){
                    pièceGagner = snapshot.child("pièces").value.toString().toInt()
                    gérerInfo.ajoutPièceJoueur(pièceGagner)
                    ajoutCodeEntrer()
                }
                if(récompenseGain.contains("grade") && snapshot.child("grade").exists()){
                    gradeGagner = snapshot.child("grade").value.toString().toInt()
                    gérerInfo.ajoutGradeJoueur(gradeGagner)
                    ajoutCodeEntrer()
                }
                findViewById<Button>(R.id.validerCodeBonus).visibility = View.VISIBLE
                findViewById<EditText>(R.id.textCodeBonusEntrer).setText("")
                findViewById<EditText>(R.id.textCodeBonusEntrer).hint = "Gain ajouté: $pièceGagner pièces, $pointGagner points, $gradeGagner grade supp!"
            }

            override fun onCancelled(error: DatabaseError) {

            }


        })
    }

    fun ajoutCodeEntrer(){
        val user = auth.currentUser
        val databaseReference : DatabaseReference = database?.reference!!
        // Stores the code as both key and value, the key form that onCreate reads back into
        // codeDejaEntrer.
        databaseReference.child("users").child(user?.uid!!).child("codeBonusEntrer").child(codeAchercher).setValue(codeAchercher)
    }

    fun buttonNousContacter(button: View){
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, with recipient,
        // subject and body prefilled.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse ("mailto:")
            putExtra(Intent.EXTRA_EMAIL,arrayOf("contact@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT,"service LVCAT")
            putExtra(Intent.EXTRA_TEXT,"Bonjour LVCAT!")
        }

        startActivity(Intent.createChooser(intent,"Email via..."))
    }
}
