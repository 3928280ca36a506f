/*
 * Collects the details for sharing an existing treasure hunt under a public name and stores them
 * in Firebase Realtime Database. The screen reveals its inputs step by step: first the Oui/Non
 * choice on travel, then distance, travel mode and postal code when travel is chosen, and finally
 * the hunt name. Each button handler hides or shows the next widgets and fills the matching field
 * of the activity. validerPartage builds the public key, verifExistanceChasse reads the
 * chasseLibreAcces node once to reject a key already taken, and enregistrer asks for confirmation
 * before writing the entry and a link in the user's own record. retour then leaves the screen, and
 * the hunt code itself arrives through the intent extra read in onCreate.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class pagePartageLVCATinfoChasse : AppCompatActivity() {
    lateinit var auth: FirebaseAuth
    /**
     * Set in onCreate; verifExistanceChasse and enregistrer dereference it with !!, so they must
     * only run after onCreate.
     */
    var database:FirebaseDatabase?= null
    /**
     * Travel flag: 1 while the Oui branch is active, 0 otherwise. It decides the key prefix and
     * whether distance, locomotion and postal code are written.
     */
    var deplacement = 0
    var distance = 0
    var codePostal = ""
    var moyenLocomotion = ""
    /**
     * Code of the hunt being shared, taken from the partageLVCAT extra. It is stored as a value in
     * the public entry and used as a child key under the user's record.
     */
    var codedeChasse = ""
    /**
     * Public key under chasseLibreAcces, built in validerPartage as a prefix, then " - ", then the
     * name with trailing spaces removed.
     */
    var codeReferenceChasse = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        setContentView(R.layout.activity_page_partage_lvcatinfo_chasse)
        // Hides the distance, travel mode, postal code and name widgets at start; setupButton
        // leaves the Oui and Non buttons untouched.
        setupButton()
        val extras = intent.extras
        if (extras != null) {
            codedeChasse = extras.getString("partageLVCAT").toString()
        }
    }

    fun buttonOui(button: View) {
        // Resets every later step first, so toggling Oui discards a half-filled distance, travel
        // mode or postal code step. A first tap finds Non visible, hides it, sets deplacement to 1
        // and shows the distance input; a second tap finds Non gone and undoes all three.
        setupButton()
        val nonButton = findViewById<Button>(R.id.nonButton)
        if (nonButton.visibility == View.VISIBLE) {
            nonButton.visibility = View.GONE
            deplacement = 1
            findViewById<TextView>(R.id.distanceTextCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.distanceTextEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezDistanceCrea).visibility = View.VISIBLE
        } else {
            nonButton.visibility = View.VISIBLE
            deplacement = 0
            findViewById<TextView>(R.id.distanceTextCrea).visibility = View.GONE
            findViewById<EditText>(R.id.distanceTextEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
        }
    }

    fun buttonNon(button: View) {
        // Runs the same reset, then a first tap hides Oui and jumps straight to the name input,
        // skipping distance, travel mode and postal code; a second tap shows Oui again.
        // deplacement is 0 in both branches, so a key built on this path starts with 00.
        setupButton()
        val ouiButton = findViewById<Button>(R.id.ouiButton)
        if (ouiButton.visibility == View.VISIBLE) {
            ouiButton.visibility = View.GONE
            deplacement = 0
            findViewById<TextView>(R.id.distanceTextCrea).visibility = View.GONE
            findViewById<EditText>(R.id.distanceTextEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
            findViewById<TextView>(R.id.nomDeLaChasseTextCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.nomChasseEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezChasseLVCATButton).visibility = View.VISIBLE
        } else {
            ouiButton.visibility = View.VISIBLE
            deplacement = 0
            findViewById<TextView>(R.id.distanceTextCrea).visibility = View.GONE
            findViewById<EditText>(R.id.distanceTextEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezChasseLVCATButton).visibility = View.GONE
        }
    }

    fun validezDistanceButton(button: View) {
        // An empty field is only cleared and given a hint. A non-empty value is parsed with toInt,
        // so "12" gives distance 12; the travel mode buttons then appear and this validate button
        // is hidden, so entering a new distance goes through the Oui toggle and its setupButton
        // reset.
        if (findViewById<EditText>(R.id.distanceTextEcritCrea).text.toString() != "") {
            distance = findViewById<EditText>(R.id.distanceTextEcritCrea).text.toString().toInt()
            findViewById<TextView>(R.id.locomotionTextCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.apiedButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.voitureButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.veloButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.distanceTextEcritCrea).setText("")
            findViewById<EditText>(R.id.distanceTextEcritCrea).setHint("Entrez une distance!")
        }
    }

    fun buttonApied(button: View) {
        // The three travel buttons act as one toggle group. Tapping one while the others show
        // hides them, records its label in moyenLocomotion and opens the postal code step; tapping
        // it again brings the others back, clears the label and hides that step.
        val voitureButton = findViewById<Button>(R.id.voitureButton)
        if (voitureButton.visibility == View.VISIBLE) {
            voitureButton.visibility = View.GONE
            findViewById<Button>(R.id.veloButton).visibility = View.GONE
            moyenLocomotion = "A pied"
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.VISIBLE
        } else {
            voitureButton.visibility = View.VISIBLE
            findViewById<Button>(R.id.veloButton).visibility = View.VISIBLE
            moyenLocomotion = ""
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.GONE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.GONE
        }
    }

    fun buttonVoiture(button: View) {
        val apiedButton = findViewById<Button>(R.id.apiedButton)
        if (apiedButton.visibility == View.VISIBLE) {
            apiedButton.visibility = View.GONE
            findViewById<Button>(R.id.veloButton).visibility = View.GONE
            moyenLocomotion = "En voiture"
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.VISIBLE
        } else {
            apiedButton.visibility = View.VISIBLE
            findViewById<Button>(R.id.veloButton).visibility = View.VISIBLE
            moyenLocomotion = ""
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.GONE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.GONE
        }
    }
    fun buttonVelo(button: View) {
        // Tests apiedButton, as buttonVoiture does, because the other buttons are visible exactly
        // when no travel mode has been chosen yet.
        val apiedButton = findViewById<Button>(R.id.apiedButton)
        if (apiedButton.visibility == View.VISIBLE) {
            apiedButton.visibility = View.GONE
            findViewById<Button>(R.id.voitureButton).visibility = View.GONE
            moyenLocomotion = "En vélo"
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.VISIBLE
        } else {
            apiedButton.visibility = View.VISIBLE
            findViewById<Button>(R.id.voitureButton).visibility = View.VISIBLE
            moyenLocomotion = ""
            findViewById<TextView>(R.id.codePostalCrea).visibility = View.GONE
            findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.GONE
        }
    }

    fun validezCodePostal(button: View) {
        // The code must be exactly 5 characters. It is kept as typed, so "06000" keeps its zero.
        if (findViewById<EditText>(R.id.codePostalEcritCrea).text.toString().length == 5) {
            codePostal = findViewById<EditText>(R.id.codePostalEcritCrea).text.toString()
            findViewById<TextView>(R.id.nomDeLaChasseTextCrea).visibility = View.VISIBLE
            findViewById<EditText>(R.id.nomChasseEcritCrea).visibility = View.VISIBLE
            findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.GONE
            findViewById<Button>(R.id.validezChasseLVCATButton).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.codePostalEcritCrea).setText("")
            findViewById<EditText>(R.id.codePostalEcritCrea).setHint("Entrez un code postal!")
        }
    }

    fun validerPartage(button: View) {
        // Length is checked on the raw text before trimEnd, so "Abcd " passes with five characters
        // and is then stored as "Abcd".
        if (findViewById<EditText>(R.id.nomChasseEcritCrea).text.length < 5) {
            findViewById<EditText>(R.id.nomChasseEcritCrea).setText("")
            findViewById<EditText>(R.id.nomChasseEcritCrea).setHint("5 caractères minimum!")
        } else if (caractèresInterditsDansUneClé.containsMatchIn(findViewById<EditText>(R.id.nomChasseEcritCrea).text)) {
            findViewById<EditText>(R.id.nomChasseEcritCrea).setText("")
            findViewById<EditText>(R.id.nomChasseEcritCrea).setHint("Caractères . # $ [ ] / interdits!")
        } else {

            // Reaching here means the name has at least five characters and
            // caractèresInterditsDansUneClé found no match in it. The hint lists . # $ [ ] / as
            // refused characters; Realtime Database does not allow . # $ [ ] in keys and treats /
            // as a path separator.
            codeReferenceChasse =
                findViewById<EditText>(R.id.nomChasseEcritCrea).text.toString().trimEnd()
            // The key gets a prefix: a postal code of 75001 and the name "Trésor" give
            // "75001 - Trésor", and no travel gives "00 - Trésor". It is added before the check,
            // since the stored keys carry it.
            if (deplacement == 0) {
                codeReferenceChasse = "00 - $codeReferenceChasse"
            } else {
                codeReferenceChasse = "$codePostal - $codeReferenceChasse"
            }
            // The save happens only through verifExistanceChasse, which calls enregistrer
            // asynchronously once its read returns.
            verifExistanceChasse()
        }
    }
    fun verifExistanceChasse() {
        val database1 = database!!.reference
        // Reads the whole chasseLibreAcces node once with a single-value listener, which does not
        // stay attached, and looks for the key among its children. A taken key clears the name
        // field and shows a hint, while a free one goes on to enregistrer. onCancelled does
        // nothing, so a failed read leaves the form as it is.
        database1.child("chasseLibreAcces")
            .addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.child(codeReferenceChasse).exists()) {
                        findViewById<EditText>(R.id.nomChasseEcritCrea).setText("")
                        findViewById<EditText>(R.id.nomChasseEcritCrea).setHint("Ce nom est déjà utilisé!")
                    } else {
                        enregistrer()
                    }
                }

                override fun onCancelled(error: DatabaseError) {}

            })
    }
    fun enregistrer() {
        val database1 = database!!.reference
        val user = auth.currentUser
        // The dialog is built on the UI thread and skipped when the activity is finishing, so a
        // late database callback cannot show it on a closing screen.
        runOnUiThread {
            if (!this@pagePartageLVCATinfoChasse.isFinishing) {
                AlertDialog.Builder(this@pagePartageLVCATinfoChasse)
                    .setTitle("ATTENTION!")
                    .setMessage("⚠️Êtes vous sûr des informations données?⚠️ \n Une fois validé, impossible de modifier!")
                    .setNegativeButton("NON", object : DialogInterface.OnClickListener {
                        // NON has an empty handler: the dialog closes on the button press and
                        // nothing is written, so the user can edit the form and submit again.
                        override fun onClick(v: DialogInterface, which: Int) {
                        }
                    })
                    .setPositiveButton("Oui", object : DialogInterface.OnClickListener {
                        override fun onClick(v: DialogInterface, which: Int) {
                            // Distance, locomotion and postal code are written only for a travel
                            // hunt; a no-travel entry holds just codeDeLaChasse and déplacement.
                            // Each field goes out in its own setValue call.
                            if (deplacement == 1) {
                                database1.child("chasseLibreAcces").child(
                                    codeReferenceChasse
                                ).child("distance").setValue(distance)
                                database1.child("chasseLibreAcces").child(
                                    codeReferenceChasse
                                ).child("locomotion").setValue(moyenLocomotion)
                                database1.child("chasseLibreAcces").child(
                                    codeReferenceChasse
                                ).child("codePostal").setValue(codePostal)
                            }
                            database1.child("chasseLibreAcces").child(
                                codeReferenceChasse
                            ).child("codeDeLaChasse").setValue(codedeChasse)
                            database1.child("chasseLibreAcces").child(
                                codeReferenceChasse
                            ).child("déplacement").setValue(deplacement)
                            // Links the personal hunt to its public key under
                            // users/<uid>/codeChassePerso/<codedeChasse>; user!! requires a
                            // signed-in account.
                            database1.child("users").child(user!!.uid)
                                .child("codeChassePerso").child(codedeChasse)
                                .child("codeChasseComunnaute").setValue(codeReferenceChasse)
                            // retour runs right after the writes are issued, without waiting for
                            // them to complete.
                            retour()
                        }
                    })
                    .show()
            }
        }
    }

    fun retour() {
        // finish removes this screen from the back stack, so pressing Back from
        // chasseAuTresorPerso does not return to the submitted form.
        startActivity(Intent(this, chasseAuTresorPerso::class.java))
        finish()
    }

    fun setupButton() {
        // Hides every step after the Oui/Non choice and leaves Oui, Non and any entered text
        // unchanged; buttonOui and buttonNon call it before toggling.
        findViewById<Button>(R.id.validezChasseLVCATButton).visibility = View.GONE
        findViewById<Button>(R.id.validezCodePostalCrea).visibility = View.GONE
        findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
        findViewById<TextView>(R.id.distanceTextCrea).visibility = View.GONE
        findViewById<EditText>(R.id.distanceTextEcritCrea).visibility = View.GONE
        findViewById<TextView>(R.id.locomotionTextCrea).visibility = View.GONE
        findViewById<Button>(R.id.apiedButton).visibility = View.GONE
        findViewById<Button>(R.id.voitureButton).visibility = View.GONE
        findViewById<Button>(R.id.veloButton).visibility = View.GONE
        findViewById<Button>(R.id.validezDistanceCrea).visibility = View.GONE
        findViewById<TextView>(R.id.codePostalCrea).visibility = View.GONE
        findViewById<EditText>(R.id.codePostalEcritCrea).visibility = View.GONE
        findViewById<TextView>(R.id.nomDeLaChasseTextCrea).visibility = View.GONE
        findViewById<EditText>(R.id.nomChasseEcritCrea).visibility = View.GONE
    }
}
