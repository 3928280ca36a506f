/*
 * Lets a user request a Firebase Authentication password reset email. onCreate must run first,
 * since it stores the FirebaseAuth instance in auth, which validéButton uses. validéButton checks
 * the mail field, asks for a reset, then shows a dialog whose OK button calls retourAccueil.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth

class motDePasseOublie : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_mot_de_passe_oublie )
        auth = FirebaseAuth.getInstance()
    }

    fun validéButton(button: View)
    {
        // Input shorter than five characters is cleared so the hint prompting for an address
        // appears.
        if( findViewById<EditText>( R.id.mailOublieText ).text.length < 5 )
        {
            findViewById<EditText>( R.id.mailOublieText ).setText( "" )
            findViewById<EditText>( R.id.mailOublieText ).hint = "Adresse mail requise!"
        }

        val mail_verifier = findViewById<EditText>( R.id.mailOublieText ).text


        if( mail_verifier.contains("@") && findViewById<EditText>( R.id.mailOublieText ).text.length > 5 )
        {
            val mail_verifier = mail_verifier.trim()

            // The result is not awaited, so the dialog appears whether or not the address is
            // known.
            auth.sendPasswordResetEmail( mail_verifier.toString() )

            runOnUiThread {
                if( isFinishing == false ) AlertDialog.Builder( this ).apply {
                    setTitle( "Mail envoyé!")
                    setMessage( "Si votre adresse mail est reconnu, vous recevrez un mail d'ici quelques instant pour réinitialiser votre mot de passe. Vérifiez vos spam")
                    setPositiveButton("OK") { dialog, _ ->
                        retourAccueil( )
                    }
                }.show()
            }

        }

    }

    fun retourAccueil()
    {
        // This activity is not finished, so it stays on the back stack.
        val intent = Intent( this, MainActivity::class.java)
        startActivity( intent )

    }

}
