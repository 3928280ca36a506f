/*
 * Runs a step-by-step sign-up screen where each field appears only after the previous one is
 * accepted with the Enter key: name, then email, then password, then password confirmation, then
 * the sign-up button. Each key listener checks its field and, on success, reveals the next field,
 * moves focus to it and locks the current one, so the steps happen in a fixed order. The name is
 * checked for uniqueness against the database before the email field appears, and the accepted
 * name is kept in `pseudo`. When called with the button view, `boutonInscription` creates the
 * account in Firebase Auth, writes the profile and name entry, and then opens the main page.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_page_inscription.*

class pageInscription : AppCompatActivity() {

    // Assigned in onCreate before any listener or button call can use it.
    lateinit var auth : FirebaseAuth
    // Holds the trimmed name once it passes the length check, and is reused as the database key at
    // sign-up; it stays empty until then.
    var pseudo : String =""
    var database: FirebaseDatabase? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_inscription)

        auth = FirebaseAuth.getInstance()

        database = FirebaseDatabase.getInstance()
        // Captured by the name listener below for its uniqueness lookup.
        val reference: DatabaseReference = database!!.reference

        // Hides every step after the name so the user starts with only the name field.
        affichageParDefault()


        Pseudo.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // The checks run one after another on the same text, so a check that clears the
                // field leaves later checks seeing empty text.
                if (Pseudo.length() == 0){
                    Pseudo.setHint("Entre ton nom!!")
                }
                // Trailing spaces do not count: "Al  " trims to "Al", length 2, so the field is
                // cleared.
                if (Pseudo.text.trimEnd().length<3){
                    Pseudo.setText(null)
                    Pseudo.setHint("Nom trop court!")
                }
                // A name matching the forbidden-character pattern is cleared, because it is later
                // used as a database path segment.
                if (caractèresInterditsDansUneClé.containsMatchIn(Pseudo.text)){
                    Pseudo.setText(null)
                    Pseudo.setHint("Caractères . # $ [ ] / interdits!")
                }
                // Text cleared by an earlier check has length 0 and skips the lookup; "Bob "
                // passes here and is stored as "Bob".
                if (Pseudo.length()>=3) {
                    pseudo = Pseudo.text.toString()
                    pseudo = pseudo.trimEnd().toString()
                    Pseudo.setText(pseudo)
                    // The read is asynchronous, so this handler returns before the result is known
                    // and onDataChange updates the screen later.
                    reference.child("JoueurInscrit").child("prénom").child(pseudo).addListenerForSingleValueEvent(object: ValueEventListener{
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // An existing node under this name means another player already took
                            // it.
                            if(snapshot.exists()){
                                Pseudo.setText("")
                                Pseudo.setHint("Ce pseudo est déjà utilisé!")
                            }else{
                                textEntrerAdresseMail.setVisibility(View.VISIBLE)
                                adressemailInscription.setVisibility(View.VISIBLE)
                                indicationToucheEntrer.setVisibility(View.GONE)

                                adressemailInscription.requestFocus()
                                // Locking the name field keeps `pseudo` and the displayed name
                                // from diverging after the lookup succeeded.
                                Pseudo.setFocusable(false)
                                Pseudo.setFocusableInTouchMode(false)
                            }
                        }

                        // A cancelled read leaves the screen unchanged, so the name step simply
                        // stays open.
                        override fun onCancelled(error: DatabaseError) {
                        }
                    })
                    return@OnKeyListener true
                }

            }

                // Returning false lets the Enter key event continue to its default handling.
                false
        })

        adressemailInscription.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (adressemailInscription.length() == 0){
                    adressemailInscription.setHint("Entre ton adresse mail!!")
                }
                if (adressemailInscription.length()<8){
                    adressemailInscription.setText("")
                    adressemailInscription.setHint("Adresse mail invalide!")
                }else{
                    if(adressemailInscription.getText().contains("@")){

                        textMotDePasse.setVisibility(View.VISIBLE)
                        motDePasseInscription.setVisibility(View.VISIBLE)

                        motDePasseInscription.requestFocus()
                        adressemailInscription.setFocusable(false)
                        adressemailInscription.setFocusableInTouchMode(false)

                        return@OnKeyListener true
                    }else{
                        adressemailInscription.setText("")
                        adressemailInscription.setHint("Adresse invalide!")
                    }
                }
            }
            false
        })

        motDePasseInscription.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // The rule is at least 8 characters, so "abc12345" passes and "abc1234" is
                // cleared.
                if (motDePasseInscription.length() < 8){
                        motDePasseInscription.setText("")
                        motDePasseInscription.setHint("Mot de passe trop court!")
                }
                // Rejects a password identical to the name as typed in the name field.
                if (motDePasseInscription.getText().toString() == Pseudo.getText().toString()){
                    motDePasseInscription.setText("")
                    motDePasseInscription.setHint("Impossible d'utiliser ton nom!")
                }
                // Only text that survived both checks above is still longer than 7, so reaching
                // here means the password was accepted.
                if (motDePasseInscription.getText().length>7){
                    textRetapeMotDePasse.setVisibility(View.VISIBLE)
                    repeterMotDePasseInscription.setVisibility(View.VISIBLE)

                    repeterMotDePasseInscription.requestFocus()
                    motDePasseInscription.setFocusable(false)
                    motDePasseInscription.setFocusableInTouchMode(false)
                }

            }
            // This listener returns false in every case, so the Enter event is never consumed
            // here.
            false
        })

        repeterMotDePasseInscription.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {

                if (repeterMotDePasseInscription.length() == 0){
                        repeterMotDePasseInscription.setHint("Retape ton mot de passe!")
                }
                // Shows the sign-up button only on an exact match with the password field.
                if (repeterMotDePasseInscription.getText().toString() == motDePasseInscription.getText().toString()){
                    Sinscrire.setVisibility(View.VISIBLE)


                    return@OnKeyListener true
                }else{
                    repeterMotDePasseInscription.setText(null)
                        repeterMotDePasseInscription.setHint("Mot de passe different!!")

                }
            }
            false
        })
    }

    // INVISIBLE keeps each hidden view's space in the layout, unlike GONE.
    fun affichageParDefault(){
        textEntrerAdresseMail.setVisibility(View.INVISIBLE)
        adressemailInscription.setVisibility(View.INVISIBLE)
        textMotDePasse.setVisibility(View.INVISIBLE)
        motDePasseInscription.setVisibility(View.INVISIBLE)
        textRetapeMotDePasse.setVisibility(View.INVISIBLE)
        repeterMotDePasseInscription.setVisibility(View.INVISIBLE)
        Sinscrire.setVisibility(View.INVISIBLE)
    }

    fun boutonInscription(button : View){
        // Reads the email and password from the fields at the moment of the click.
        auth.createUserWithEmailAndPassword(adressemailInscription.getText().toString(), motDePasseInscription.getText().toString())
            .addOnCompleteListener(){
                if (it.isSuccessful) {
                    val reference: DatabaseReference = database!!.reference
                    val currentUser : FirebaseUser? = auth.currentUser

                    // The `!!` throws if Auth reports no current user after a successful creation.
                    reference.child("users").child(currentUser?.uid!!).child("prénom").setValue(Pseudo.getText().toString())

                    // Indexes the player under the name so the uniqueness lookup in the name step
                    // finds it.
                    reference.child("JoueurInscrit").child("prénom").child(pseudo).setValue(pseudo)
                    reference.child("JoueurInscrit").child("prénom").child(pseudo).child("IdJoueur").setValue(currentUser?.uid!!)
                    reference.child("JoueurInscrit").child("prénom").child(pseudo).child("adresseMail").setValue(adressemailInscription.getText().toString())

                    // New accounts start at grade 0, 0 points, 0 coins and the beginner level.
                    reference.child("users").child(currentUser?.uid!!).child("grade").setValue(0)
                    reference.child("users").child(currentUser?.uid!!).child("points").setValue(0)
                    reference.child("users").child(currentUser?.uid!!).child("niveau").setValue("Chasseur Débutant")
                    reference.child("users").child(currentUser?.uid!!).child("pièces").setValue(0)

                    //Publicités acceptées par défaut
                    reference.child("users").child(currentUser?.uid!!).child("pubAccepter").setValue(true)

                    Toast.makeText(this,"Création du compte réussi!!",Toast.LENGTH_LONG).show()

                    startActivity(Intent(this,pagePrincipal::class.java))
                    // Finishing removes the sign-up screen so Back from the main page does not
                    // return here.
                    finish()

                } else{
                    Toast.makeText(this,"Echec de la création du compte, veillez réessayer!",Toast.LENGTH_LONG).show()
                }
            }
    }


}
