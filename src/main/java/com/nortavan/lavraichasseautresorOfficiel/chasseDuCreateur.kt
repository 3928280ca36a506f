/*
 * Runs a step-by-step puzzle hunt on top of Firebase Realtime Database, with an interstitial ad on
 * the side. onCreate reads the player's profile once. A player who already has a stored rank only
 * sees that rank. Otherwise three recursive loaders fill parallel lists of puzzle texts, image
 * URLs and expected codes, and the code loader then shows the current puzzle. Valider checks the
 * typed code, advances and stores the level, and after the last puzzle classementFinaliste claims
 * the first free rank key under ChasseCréateur/JoueurTerminer.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class chasseDuCreateur : AppCompatActivity() {
    /**
     * Used here only to read the locally stored pubAccepter flag during onCreate.
     */
    private lateinit var gérerInfo : gererInfoJoueur

    lateinit var auth : FirebaseAuth
    /**
     * Both references are nullable but dereferenced with !! in every method, so all of them rely
     * on onCreate having assigned them first.
     */
    var database: FirebaseDatabase? = null
    var databaseReference: DatabaseReference? = null

    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Zero-based index of the current puzzle into the three lists, restored from the user's
     * niveauAtteint node and 0 when it is absent; a value equal to enigme.size means every puzzle
     * is solved.
     */
    var niveauAtteint = 0
    private var TAG = "MainActivity"
    /**
     * enigme, image and codeAttendu are parallel lists: index i holds the text, image URL and
     * expected code of puzzle i+1.
     */
    var enigme = mutableListOf<String>()
    var image = mutableListOf<String>()
    var codeAttendu = mutableListOf<String>()
    /**
     * One-based node counters, one per loader; each loader resets its own counter to 1 when it
     * stops.
     */
    var nombre = 1
    var nombre2 = 1
    var nombre3 = 1

    var nomJoueur = ""
    var pubAccepter = true
    /**
     * Empty means the player has not finished; otherwise it holds the stored rank string such as
     * "1er" or "3ème".
     */
    var dejaFini = ""

    /**
     * First place uses the key "1er"; later places join a number with "ème", starting at 2, so the
     * third finisher gets "3ème".
     */
    val classement = "1er"
    val classement2 = "ème"
    var nombrePourClassement = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chasse_du_createur)

        gérerInfo = gererInfoJoueur(this)

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        databaseReference = database?.reference!!.child("users")

        val utilisateur = auth.currentUser
        val db = database?.reference!!

        var adRequest = AdRequest.Builder().build()
        // Read before the ad request so publicité can either show the ad or hide the ad widgets.
        pubAccepter = gérerInfo.readBoolean("pubAccepter")

        val profileReference = db.child("users")
        // Single read of users/uid; it decides between the finished view and loading the puzzles.
        profileReference.child(utilisateur?.uid!!).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Kotlin's toString on a null value yields the string "null", so a missing first
                // name is stored that way.
                nomJoueur = snapshot.child("prénom").value.toString()
                if (snapshot.child("ChasseDuCréateur").child("niveauAtteint").exists()) {
                    niveauAtteint =
                        snapshot.child("ChasseDuCréateur").child("niveauAtteint").value.toString().toInt()
                }

                // A stored classement means the hunt is done: puzzle widgets are hidden, and
                // classementFinaliste takes its dejaFini branch because dejaFini was just set.
                if (snapshot.child("ChasseDuCréateur").child("classement").exists()) {
                    dejaFini = snapshot.child("ChasseDuCréateur").child("classement").value.toString()

                    findViewById<TextView>(R.id.nombreEnigme).text = ""
                    findViewById<ImageView>(R.id.imageViewEnigmeCreateur).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.indicationEntrerCode).visibility =
                        View.GONE
                    findViewById<EditText>(R.id.codeEnigmeEntrer).visibility =
                        View.GONE
                    findViewById<Button>(R.id.valideButton).visibility = View.GONE

                    classementFinaliste()

                } else {
                    // The three loaders run side by side, each as its own chain of reads; only
                    // chargerCodeAttendu triggers the display when its chain ends.
                    chargerEnigme(nombre)
                    chargerUrlImage(nombre2)
                    chargerCodeAttendu(nombre3)
                }
            }

            // Read errors are ignored, so nothing is loaded or shown in that case.
            override fun onCancelled(error: DatabaseError) {}
        })

        // Loads in parallel with the profile read; publicité is called from onAdLoaded, so the ad
        // appears as soon as it arrives.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                            // Cleared once shown so publicité cannot show the same ad a second
                            // time.
                            mInterstitialAd = null
                        }
                    }

                    publicité()
                }
            })

    }

    /**
     * Shows the interstitial only if it is accepted and already loaded; when ads are not accepted,
     * it hides the remove-ads button and the banner instead.
     */
    fun publicité(){
        if(pubAccepter){
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }else{
            findViewById<Button>(R.id.buttonSupprimerPub).visibility = View.GONE
            findViewById<AdView>(R.id.adView1).visibility = View.GONE
        }

    }

    // Charge les énigmes une par une jusqu'au premier nœud absent
    fun chargerEnigme(numero : Int){
        // Each recursive step reads the whole Enigme node again and takes just one child from it.
        var db = database?.reference!!
        db.child("ChasseCréateur").child("Contenu").child("Enigme").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing child reads as the string "null", which ends the chain; for example,
                // with enigme1 to enigme7 present, the list gets 7 entries and nombre is reset
                // after the read for enigme8.
                var contenuDuNoeud = snapshot.child("enigme" + "$numero").value.toString()
                if(contenuDuNoeud != "null") {
                    enigme.add("$contenuDuNoeud")
                    nombre++
                    chargerEnigme(nombre)
                }else{
                    nombre = 1
                }

            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    fun chargerUrlImage(numero2 : Int){
        var db = database?.reference!!
        db.child("ChasseCréateur").child("Contenu").child("Photo").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var contenuDuNoeud = snapshot.child("PhotoEnigme" + "$numero2").value.toString()

                    // Added even when the photo is missing, so the entry is "null";
                    // chargerImageUrl hides the image for such entries.
                    image.add("$contenuDuNoeud")

                // Fixed count instead of a missing-node check: PhotoEnigme1 through PhotoEnigme10
                // are read, so a full chain leaves 10 entries.
                if(nombre2<10) {
                    nombre2++
                    chargerUrlImage(nombre2)
                }else{
                    nombre2 = 1
                }
            }
            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    // Charge les dix codes attendus, puis affiche l'énigme en cours
    fun chargerCodeAttendu(numero3 : Int){
        var db = database?.reference!!
        db.child("ChasseCréateur").child("Contenu").child("codeEnigme").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var contenuDuNoeud = snapshot.child("codeEnigme" + "$numero3").value.toString()
                // Missing codes are also stored as "null", which keeps the indexes aligned with
                // the puzzles.
                codeAttendu.add("$contenuDuNoeud")

                // After the tenth code, the counter resets and the current puzzle is displayed.
                if(nombre3<10) {
                    nombre3++
                    chargerCodeAttendu(nombre3)
                }else{
                    nombre3 = 1
                    chargerInformation()
                }
            }
            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    fun chargerInformation() {
        // For example, with 7 puzzles loaded and niveauAtteint 7, the finished branch runs.
        if (niveauAtteint < enigme.size) {
            findViewById<TextView>(R.id.enigmeChasse).text = enigme[niveauAtteint]
            findViewById<TextView>(R.id.indicationEntrerCode).text = "Entrez le code trouvé ici:"
            // Shows niveauAtteint+1 over enigme.size+1; for example, level 0 with 7 puzzles shows
            // "Enigme 1 / 8".
            findViewById<TextView>(R.id.nombreEnigme).text = "Enigme " + (niveauAtteint + 1) + " / " + (enigme.size + 1)
            findViewById<ImageView>(R.id.imageViewEnigmeCreateur).visibility = View.VISIBLE

            // Same index as the text, so the picture belongs to the puzzle shown.
            chargerImageUrl(image[niveauAtteint])

        } else {
            //FINAL DES ENIGMES
            findViewById<TextView>(R.id.enigmeChasse).text =
                "Chasse terminé! Merci d'avoir participé! Si cette expérience vous à plu, n'hésitez pas à partager l'application, à laisser un commentaire, et à revenir à la prochaine chasse!"
            findViewById<TextView>(R.id.indicationEntrerCode).text = ""

            // On this path dejaFini is still empty, so a rank slot is looked up and claimed in the
            // database.
            classementFinaliste()
            findViewById<TextView>(R.id.nombreEnigme).text = "Enigme " + (niveauAtteint + 1) + " / " + (enigme.size + 1)

            findViewById<Button>(R.id.valideButton).visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewEnigmeCreateur).visibility =
                View.GONE
            findViewById<EditText>(R.id.codeEnigmeEntrer).visibility =
                View.GONE
        }
    }

    /**
     * The "null" check reads image[niveauAtteint], while Glide loads the parameter; the only
     * caller passes that same element.
     */
    fun chargerImageUrl(urlPhotoCharger: String) {
        if (image[niveauAtteint] != "null") {
            findViewById<ImageView>(R.id.imageViewEnigmeCreateur).visibility =
                View.VISIBLE

            Glide.with(this)
                .load(urlPhotoCharger)
                .into(findViewById(R.id.imageViewEnigmeCreateur))
        } else {
            findViewById<ImageView>(R.id.imageViewEnigmeCreateur).visibility =
                View.GONE
        }
    }

    /**
     * Compares the trimmed input with the expected code at the current level; a match redraws the
     * screen and stores the new level under the user's ChasseDuCréateur node.
     */
    fun Valider(button: View) {
        val utilisateur = auth.currentUser

        val db = database?.reference!!
        val codeEntre = findViewById<EditText>(R.id.codeEnigmeEntrer).text.trim().toString()

        if (codeEntre == codeAttendu[niveauAtteint]) {
            niveauAtteint += 1
            // Runs before the level is written, so solving the last puzzle starts the rank claim
            // immediately.
            this.chargerInformation()

            findViewById<EditText>(R.id.codeEnigmeEntrer).setText("")

            db.child("users").child(utilisateur?.uid!!).child("ChasseDuCréateur")
                .child("niveauAtteint").setValue(niveauAtteint)
        } else if (findViewById<EditText>(R.id.codeEnigmeEntrer).text.length < 3) {
            findViewById<EditText>(R.id.codeEnigmeEntrer).setText("")
            findViewById<EditText>(R.id.codeEnigmeEntrer).hint = "Code trop petit!"
        } else {
            // The wrong code is copied into the message before the field is cleared, because
            // clearing first would leave it empty.
            findViewById<TextView>(R.id.indicationEntrerCode).text =
                "Le code " + findViewById<EditText>(R.id.codeEnigmeEntrer).text + " est incorrect! Réessayez!!"
            findViewById<EditText>(R.id.codeEnigmeEntrer).setText("")
        }
    }

    fun classementFinaliste(){
        // Non-empty only when the startup read found a stored classement.
        if(dejaFini != "") {
            findViewById<TextView>(R.id.enigmeChasse).text = "Vous avez déjà fini la chasse LVCAT!, vous êtes arrivé " +
                        dejaFini + "! LVCAT vous contactera prochainement par mail!"
        }else {
            val utilisateur = auth.currentUser
            var db = database?.reference!!

            db.child("ChasseCréateur").child("JoueurTerminer").addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Plain read-then-write with no transaction: if "1er" is free, the player's
                    // name goes there and the same key is copied to the profile, so the next
                    // launch shows the finished view.
                    if(snapshot.child(classement).exists()== false){
                        db.child("ChasseCréateur").child("JoueurTerminer").child(classement).setValue(nomJoueur)
                        db.child("users").child(utilisateur?.uid!!).child("ChasseDuCréateur")
                            .child("classement").setValue(classement)
                    }else{
                        // "1er" is taken, so the search continues from "2ème".
                        classementFinaliste2()
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }

            })
        }
    }

    // Cherche la première place libre ("2ème", "3ème", ...) et l'attribue au joueur
    fun classementFinaliste2() {
        val utilisateur = auth.currentUser
        var db = database?.reference!!

        db.child("ChasseCréateur").child("JoueurTerminer").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Each call reads JoueurTerminer again and tests one key; for example, with 1er,
                // 2ème and 3ème taken, the checks fail for 2 and 3 and "4ème" is claimed.
                if (snapshot.child(nombrePourClassement.toString() + classement2).exists()== false) {
                    db.child("ChasseCréateur").child("JoueurTerminer").
                    child(nombrePourClassement.toString() + classement2).setValue(nomJoueur)
                    db.child("users").child(utilisateur?.uid!!).child("ChasseDuCréateur")
                        .child("classement").setValue(nombrePourClassement.toString() + classement2)
                }else{
                    // The counter is an activity field, so each recursive call continues from the
                    // last number checked.
                    nombrePourClassement++
                    this@chasseDuCreateur.classementFinaliste2()
                }
            }
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }
}
