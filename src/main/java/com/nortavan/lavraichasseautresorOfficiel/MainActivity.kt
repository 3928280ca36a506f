/*
 * Login screen using Firebase Authentication with email and password. onCreate skips it when a
 * user is already signed in, opening pagePrincipal and finishing so back does not return here.
 * buttonConnexion calls Firebase only when both fields hold at least 8 characters; otherwise it
 * clears them, shows an error and refocuses the email field. The other two handlers open the
 * sign-up and forgotten-password screens.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any button can be pressed.
     */
    lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        auth = FirebaseAuth.getInstance()


        if(auth.currentUser != null){
            startActivity(Intent(this,pagePrincipal::class.java))
            finish()
        }



    }

    fun buttonConnexion(button: View){

        // Only a length check, 8 characters each with no email format test; a 7-character password
        // never reaches Firebase.
        if(findViewById<EditText>(R.id.connexionAdresseMail).text.length>=8 && findViewById<EditText>(R.id.connexionMotDePasse).text.length>= 8) {


            auth.signInWithEmailAndPassword(
                findViewById<EditText>(R.id.connexionAdresseMail).text.toString(),
                findViewById<EditText>(R.id.connexionMotDePasse).text.toString()
            )
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {

                        // Runs later on the main thread; finishing after starting pagePrincipal
                        // removes the login screen from the back stack.
                        startActivity(Intent(this, pagePrincipal::class.java))
                        Toast.makeText(this, "Connexion réussie!", Toast.LENGTH_LONG).show()
                        finish()
                    } else {

                        Toast.makeText(
                            this,
                            "La connexion à échoué, réessayer!",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }
        }else{

            findViewById<EditText>(R.id.connexionAdresseMail).text = null
            findViewById<EditText>(R.id.connexionMotDePasse).text = null
            Toast.makeText(this,"Erreur dans l'adresse mail et/ou le mot de passe!",Toast.LENGTH_LONG).show()
            findViewById<EditText>(R.id.connexionAdresseMail).requestFocus()

        }

    }



    fun buttonInscription(button: View){
        startActivity(Intent(this,pageInscription::class.java))


    }

    fun buttonCodeOublier(button: View){
        startActivity(Intent(this,motDePasseOublie::class.java))

    }

}
