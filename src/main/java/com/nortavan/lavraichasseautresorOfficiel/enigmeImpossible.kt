/*
 * Runs a riddle hunt screen backed by Firebase Realtime Database. On creation it reads the
 * signed-in user's progress, then either shows a finishing rank already stored for them or loads
 * the riddle text, image and counter for the current level. The field niveauAtteint is the shared
 * zero-based level index that selects the riddle key, code key and photo key for the loading,
 * validation and reward methods. validerButton compares the typed code with the stored one, and
 * encouragement shows a reward dialog whose button advances the level, saves it and reloads
 * through chargerEnigme. When chargerEnigme finds no riddle for the level, it shows a closing
 * message and classementFinaliste claims a ranking slot, passing on to classementFinaliste2 to
 * probe later ranks; banner and interstitial ads load only when the stored pubAccepter flag is
 * true.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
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
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class enigmeImpossible : AppCompatActivity() {

    private var TAG = "MainActivity"

    /**
     * Holds the interstitial only between loading and showing. It is cleared once shown or on a
     * load failure, so a later publicité call logs instead of reshowing it.
     */
    private var mInterstitialAd: InterstitialAd? = null

    lateinit var auth: FirebaseAuth
    var database: FirebaseDatabase? = null
    var databaseReference:DatabaseReference? = null
    lateinit var gérerInfo:gererInfoJoueur
    /**
     * Zero-based level index: 0 selects enigme1, codeEnigme1 and PhotoEnigme1 and is displayed as
     * Enigme 1. It is read from the database in onCreate and incremented by the reward dialog.
     */
    var niveauAtteint = 0
    /**
     * Parallel to codeChoix and indexed by niveauAtteint. The last entry, vide, is index 10,
     * reached after ten levels are solved, and is looked up as a riddle key like any other, so
     * chargerEnigme's missing-key branch handles it if the database has no such child.
     */
    var enigmeChoix = arrayListOf("enigme1","enigme2","enigme3","enigme4","enigme5","enigme6","enigme7","enigme8","enigme9","enigme10","vide")
    /**
     * Same indexing as enigmeChoix: the third level (niveauAtteint 2) is compared against
     * codeEnigme3.
     */
    var codeChoix = arrayListOf("codeEnigme1","codeEnigme2","codeEnigme3","codeEnigme4","codeEnigme5","codeEnigme6","codeEnigme7","codeEnigme8","codeEnigme9","codeEnigme10","vide")
    /**
     * Player first name, set from the user node before chargerEnigme runs, and written as the
     * value of a ranking slot.
     */
    var nomJoueur = ""
    /**
     * Rank already stored on the user. Empty means no stored rank, which makes classementFinaliste
     * claim a new slot.
     */
    var dejaFini = ""

    /**
     * Key of the first ranking slot. Later slots are built as a number followed by classement2,
     * such as 2ème or 3ème.
     */
    val classement = "1er"
    val classement2 = "ème"
    /**
     * Next rank to probe in classementFinaliste2. It starts at 2 because slot 1er is handled
     * separately, and it grows by one for each occupied slot found.
     */
    var nombrePourClassement = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enigme_impossible)
        gérerInfo = gererInfoJoueur(this)
        // These placeholder texts stay until the asynchronous reads below replace them.
        findViewById<TextView>(R.id.nombreEnigmeChasseImp).setText("Chargement en cour")
        findViewById<TextView>(R.id.enigmeChasseImpossible).setText("Veillez patienter")

        // Read from local player storage before any ad code; it decides whether the ad block below
        // runs at all.
        val debloquerPub = gérerInfo.readBoolean("pubAccepter")

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        val userId = auth.currentUser
        // database was assigned on the line above, so the !! cannot fail here.
        val reference = database?.reference!!

        // Requires a signed-in user, since uid is forced with !!. This first read only checks for
        // a stored rank.
        reference.child("users").child(userId?.uid!!).child("ChasseImpossible").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A stored classement means the hunt was already finished: code entry is hidden
                // and classementFinaliste shows the stored rank instead of loading a riddle.
                if (snapshot.child("classement").exists()) {
                    dejaFini = snapshot.child("classement").value.toString()
                    findViewById<TextView>(R.id.labelEntreeCodeChasseImp).visibility = View.GONE
                    findViewById<EditText>(R.id.TextCodeChasseImp).visibility = View.GONE
                    findViewById<Button>(R.id.validezChasseImp).visibility = View.GONE
                    classementFinaliste()
                } else {
                    // A second read of the whole user node gives both the first name and the saved
                    // level in one snapshot.
                    reference.child("users").child(userId?.uid!!).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            nomJoueur = snapshot.child("prénom").value.toString()
                            // Without a saved level, niveauAtteint keeps its initial 0, so a new
                            // player starts on enigme1; a saved value of 3 loads enigme4.
                            if (snapshot.child("ChasseImpossible").child("niveauAtteint").exists()) {
                                niveauAtteint = snapshot.child("ChasseImpossible").child("niveauAtteint").value.toString().toInt()
                            }
                            // nomJoueur is set before chargerEnigme is called, so a ranking
                            // written from the end branch carries the name.
                            val enigmeATrouver = enigmeChoix[niveauAtteint]
                            chargerEnigme(enigmeATrouver)
                        }

                        override fun onCancelled(error: DatabaseError) {
                        }

                    })
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }

        })

        // Ads load alongside the database reads above, and their callbacks arrive independently of
        // riddle loading.
        if (debloquerPub) {
            MobileAds.initialize(this) {}

            //Bannière bas de page
            val mAdView: AdView = findViewById(R.id.adView2)
            // The same request object is reused for the banner and the interstitial.
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

            //Interstitiel publicité
            InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    // Leaving this null makes any publicité call only log.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                            // Cleared after display so the shown ad is not kept for reuse.
                            mInterstitialAd = null
                        }
                    }
                    // The interstitial is shown as soon as it has loaded, over the riddle screen.
                    publicité()
                }

            })

        }

    }


    fun publicité() {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * Loads the riddle text for the given key, or treats the hunt as finished if the key is
     * missing. The photo lookup uses niveauAtteint rather than the argument, so callers pass
     * enigmeChoix[niveauAtteint] to keep the two in step.
     */
    fun chargerEnigme(enigme:String) {
        val reference = database?.reference!!
        reference.child("chasseImpossible").child("Contenu").child("Enigme").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.child(enigme).exists()) {
                        // Updates the counter label through its own read, so its text may arrive
                        // before or after the riddle text.
                        nombreEnigme()
                        findViewById<TextView>(R.id.enigmeChasseImpossible).setText(snapshot.child(enigme).value.toString())

                        reference.child("chasseImpossible").child("Contenu").child("Photo").addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    // Photo keys are one-based: niveauAtteint 0 looks up
                                    // PhotoEnigme1. A riddle without a photo hides the image view.
                                    if (snapshot.child("PhotoEnigme" + (niveauAtteint + 1)).exists()) {
                                        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.VISIBLE
                                        chargerImageUrl(snapshot.child("PhotoEnigme" +  (niveauAtteint + 1)).value.toString())
                                    } else {
                                        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.GONE
                                    }
                                }

                                override fun onCancelled(error: DatabaseError) {
                                }
                            })
                    } else {
                        // End branch: it hides the entry controls and writes the closing text
                        // first, because classementFinaliste appends its rank line to whatever
                        // text this view holds.
                        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.GONE
                        findViewById<TextView>(R.id.enigmeChasseImpossible).setText("Chasse terminé! Merci d'avoir participé! Si cette expérience vous à plu, n'hésitez pas à partager l'application, à laisser un commentaire, et à revenir prochainement pour encore gagner des pièces!")
                        findViewById<Button>(R.id.validezChasseImp).visibility = View.GONE
                        findViewById<EditText>(R.id.TextCodeChasseImp).visibility = View.GONE
                        findViewById<TextView>(R.id.labelEntreeCodeChasseImp).setText("")
                        findViewById<TextView>(R.id.nombreEnigmeChasseImp).setText("")
                        classementFinaliste()
                        }
                    }
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    /**
     * Counts every child under Enigme. With 10 children and niveauAtteint 0, the label reads
     * Enigme 1 / 10.
     */
    fun nombreEnigme() {
        val reference = database?.reference!!
        val comptageEnigme = ArrayList<String>()
        reference.child("chasseImpossible").child("Contenu").child("Enigme").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    comptageEnigme.add(snapshot.key!!)
                }
                findViewById<TextView>(R.id.nombreEnigmeChasseImp).setText("Enigme " + (niveauAtteint + 1) + " / " + comptageEnigme.size)
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    /**
     * The same URL feeds both the inline image and the full-screen view, so agrandirImage only has
     * to toggle visibility.
     */
    fun chargerImageUrl(urlPhotoCharger:String) {
        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.VISIBLE
        Glide.with(this).load(urlPhotoCharger).into(findViewById<ImageView>(R.id.imageChasseImp))
        Glide.with(this).load(urlPhotoCharger).into(findViewById<ImageView>(R.id.imagePleinEcran))
    }

    /**
     * Click handler taking a single View. It hides every other view so that only the full-screen
     * image shows.
     */
    fun agrandirImage(button:View) {
        findViewById<ImageView>(R.id.imageView5).visibility = View.GONE
        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.GONE
        findViewById<TextView>(R.id.nombreEnigmeChasseImp).visibility = View.GONE
        findViewById<TextView>(R.id.enigmeChasseImpossible).visibility = View.GONE
        findViewById<TextView>(R.id.labelEntreeCodeChasseImp).visibility = View.GONE
        findViewById<EditText>(R.id.TextCodeChasseImp).visibility = View.GONE
        findViewById<Button>(R.id.validezChasseImp).visibility = View.GONE
        findViewById<ImageView>(R.id.imagePleinEcran).visibility = View.VISIBLE
    }

    /**
     * Restores every view hidden by agrandirImage, including the code entry controls.
     */
    fun quitterPleinEcran(button:View) {
        findViewById<ImageView>(R.id.imageView5).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageChasseImp).visibility = View.VISIBLE
        findViewById<TextView>(R.id.nombreEnigmeChasseImp).visibility = View.VISIBLE
        findViewById<TextView>(R.id.enigmeChasseImpossible).visibility = View.VISIBLE
        findViewById<TextView>(R.id.labelEntreeCodeChasseImp).visibility = View.VISIBLE
        findViewById<EditText>(R.id.TextCodeChasseImp).visibility = View.VISIBLE
        findViewById<Button>(R.id.validezChasseImp).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imagePleinEcran).visibility = View.GONE
    }


    /**
     * Reads the stored codes on each tap, so codes changed in the database apply without
     * restarting the screen.
     */
    fun validerButton(button:View) {
        val reference = database?.reference!!
        var codeEntrée = findViewById<EditText>(R.id.TextCodeChasseImp).text.toString()
        // Surrounding spaces are dropped before comparing; case and inner spaces still count.
        codeEntrée = codeEntrée.trim()
        reference.child("chasseImpossible").child("Contenu").child("codeEnigme").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val codeATrouver = snapshot.child(codeChoix[niveauAtteint]).value.toString()
                    // A match is tested before the length check, so a correct code shorter than
                    // three characters is still accepted.
                    if (codeEntrée == codeATrouver) {
                        encouragement()
                    } else if (findViewById<EditText>(R.id.TextCodeChasseImp).text.length < 3) {
                        findViewById<EditText>(R.id.TextCodeChasseImp).setText("")
                        findViewById<EditText>(R.id.TextCodeChasseImp).setHint("Code trop petit!")
                    } else {
                        // The label is built from the field before the next line clears it;
                        // swapping the two would show an empty code.
                        findViewById<TextView>(R.id.labelEntreeCodeChasseImp).setText("Le code " + findViewById<EditText>(R.id.TextCodeChasseImp).text + " est incorrect! Réessayez!!")
                        findViewById<EditText>(R.id.TextCodeChasseImp).setText("")
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    /**
     * Level 0 rewards 1000 points through ajoutPointJoueur, and every later level rewards 2000
     * pièces through ajoutPièceJoueur. The level only advances when the dialog button is pressed.
     */
    fun encouragement() {
        val user = auth.currentUser
        val reference = database?.reference!!
        val messageEncouragement = arrayListOf<String>("Bravo!","Félicitation!","Super!","Parfait!","Génial!")

        if (niveauAtteint == 0) {
            runOnUiThread {
                // Skips the dialog when the activity is finishing, since a dialog cannot be
                // attached to a closing window.
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("🎉 " + messageEncouragement.random() + " 🎉")
                        .setMessage("Vous gagnez 1000 points!")
                        .setPositiveButton("👍") { _, _ ->
                            niveauAtteint += 1
                            // The increment happens before the lookup so that the next riddle
                            // loads; starting from 0, this loads enigme2.
                            chargerEnigme(enigmeChoix[niveauAtteint])
                            findViewById<EditText>(R.id.TextCodeChasseImp).setText("")
                            // The new level is saved so that onCreate resumes here on the next
                            // visit.
                            reference.child("users").child(user?.uid!!).child("ChasseImpossible").child("niveauAtteint").setValue(niveauAtteint)
                            gérerInfo.ajoutPointJoueur(1000)
                        }
                        .show()
                }
            }

        } else {
            runOnUiThread {
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("🎉 " + messageEncouragement.random() + " 🎉")
                        .setMessage("Vous gagnez 2000 pièces!")
                        .setPositiveButton("👍") { _, _ ->
                            niveauAtteint += 1
                            // Same order as the level 0 branch: advance, reload, clear the field,
                            // save, then credit the reward.
                            chargerEnigme(enigmeChoix[niveauAtteint])
                            findViewById<EditText>(R.id.TextCodeChasseImp).setText("")
                            reference.child("users").child(user?.uid!!).child("ChasseImpossible").child("niveauAtteint").setValue(niveauAtteint)
                            gérerInfo.ajoutPièceJoueur(2000)
                        }
                        .show()
                }
            }
        }
    }

    /**
     * Either shows a rank already stored for the user or claims the first free ranking slot.
     */
    fun classementFinaliste() {
        val userId = auth.currentUser
        val reference = database?.reference!!
        // dejaFini is only set when onCreate found a stored rank, so a player finishing during
        // this visit reaches the else branch.
        if (dejaFini != "") {
            findViewById<TextView>(R.id.enigmeChasseImpossible).setText("Vous avez déjà fini les énigmes, vous êtes arrivé " + dejaFini + "!")
        } else {
            // Checks slot 1er first. If it is taken, the search continues in classementFinaliste2.
            reference.child("ChasseImpossible").child("JoueurTerminer").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.child(classement).exists()) {
                            classementFinaliste2()
                        } else {
                            // Appends to the closing message already in the view.
                            findViewById<TextView>(R.id.enigmeChasseImpossible).setText(findViewById<TextView>(R.id.enigmeChasseImpossible).text.toString() + " \n \n Vous êtes arrivés " + classement + " du classement!")
                            // Writes the player name into the slot and the rank on the user node,
                            // which onCreate later reads as dejaFini.
                            reference.child("ChasseImpossible").child("JoueurTerminer").child(classement).setValue(nomJoueur)
                            reference.child("users").child(userId?.uid!!).child("ChasseImpossible").child("classement").setValue(classement)
                        }
                    }
                    override fun onCancelled(error: DatabaseError) {
                    }
                })
        }
    }

    // Cherche le premier rang libre à partir de nombrePourClassement
    fun classementFinaliste2() {
        // Recursive probe in which each call reads the ranking node once. For example, with 2ème
        // and 3ème taken, it calls itself twice and claims 4ème.
        val userId = auth.currentUser
        val reference = database?.reference!!
        reference.child("chasseImpossible").child("JoueurTerminer").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.child(nombrePourClassement.toString() + classement2).exists()) {
                    // nombrePourClassement is a field, so the next rank to try carries across the
                    // recursive calls.
                    nombrePourClassement += 1
                    classementFinaliste2()
                } else {
                    reference.child("chasseImpossible").child("JoueurTerminer").child(nombrePourClassement.toString() + classement2).setValue(nomJoueur)
                    // The rank string saved on the user, such as 3ème, is what a later visit shows
                    // through dejaFini.
                    reference.child("users").child(userId?.uid!!).child("ChasseImpossible").child("classement").setValue(nombrePourClassement.toString() + classement2)
                    findViewById<TextView>(R.id.enigmeChasseImpossible).setText(findViewById<TextView>(R.id.enigmeChasseImpossible).text.toString() + " \n \n Vous êtes arrivés " + nombrePourClassement.toString() + classement2 + " du classement!")
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }

        })
    }
}
