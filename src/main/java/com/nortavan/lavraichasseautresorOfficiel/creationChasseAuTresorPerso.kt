/*
 * Runs a step-by-step editor for a personal treasure hunt of up to ten riddles, each with a text,
 * a code and an optional photo, and saves it to Firebase Realtime Database under a hunt code.
 * onCreate either loads an existing hunt for the code passed in the intent through
 * chargerEnigmePerso, or generates a fresh code with choixDuCode, and fills the creator name from
 * the signed-in user's profile. Each press of the validate button runs validerEtEnregistrerButton,
 * which copies the visible text, code and pending photo URL into the fields of the current riddle
 * and shows the next one. comptageEnigme is the cursor that every step, the photo upload and the
 * file naming share. Gallery photos are uploaded to Firebase Storage and their download URL waits
 * in urlPhotoEnCour until the next validation, after which enregistrerChasseButton writes all
 * collected fields and opens the explanation screen.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.security.SecureRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * All editing state lives in the per-riddle fields below, where the N in enigmeN, codeEnigmeN and
 * urlPhotoEnigmeN is the riddle number from 1 to 10, and widgets only show one riddle at a time.
 */
class creationChasseAuTresorPerso : AppCompatActivity() {
    /**
     * Built in onCreate with this activity; the only call made on it here is
     * readBoolean("pubAccepter").
     */
    private lateinit var gérerInfo : gererInfoJoueur
     /**
      * Set once in onCreate and used as the root for every Realtime Database path in this
      * activity.
      */
     var database: FirebaseDatabase? = null
     /**
      * Assigned only in enregistrerChasseButton; onCreate, enregistrerChasseSuite and
      * chargerEnigmePerso declare locals of the same name that hide this field.
      */
     var databaseReference: DatabaseReference? =null

    //variable de push d'image
    private val RequestCode = 438
    /**
     * Gallery Uri stored by onActivityResult and read by uploadImageToDataBase; it stays null
     * until an image has been picked.
     */
    private var imageUri: Uri? = null
    /**
     * Points at the chasseTresorPerso folder in Storage; uploads go to
     * chasseTresorPerso/<codeChasse>/enigmeN.jpg.
     */
    private lateinit var storageRef: StorageReference

    /**
     * Editor cursor: 0 is the creator-name step, and N from 1 to 10 means riddle N is in the edit
     * boxes. Each step raises it by one and no path in this class sets it above 10.
     */
    var comptageEnigme=0
    lateinit var auth: FirebaseAuth
    /**
     * Holds a loaded interstitial until it is shown; the showed callback resets it to null so one
     * load is shown at most once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var TAG = "MainActivity"
    /**
     * SecureRandom wrapped as a Kotlin Random; every code generator in this class draws from it.
     */
    private val generateurCode: Random = SecureRandom().asKotlinRandom()
     /**
      * Holds 24 lowercase letters, with l and o absent, so generated codes never contain them.
      * With the one-in-three choice in choixDuCode, each letter here has a 1/72 chance per
      * character and each digit 1/30.
      */
     var minuscules : ArrayList<String> = arrayListOf("a","b","c","d","e","f","g","h","i","j","k","m","n","p","q","r","s","t","u","v","w","x","y","z")
     /**
      * Uppercase counterpart with the same 24 letters, L and O absent.
      */
     var majuscules : ArrayList<String> = arrayListOf("A","B","C","D","E","F","G","H","I","J","K","M","N","P","Q","R","S","T","U","V","W","X","Y","Z")
    /**
     * Hunt key used in three places: the Database path chasseTresorPerso/<code>, the Storage
     * folder, and the creator's profile entry. Generated codes are 8 characters.
     */
    var codeChasse =""
    var nomCreateur =""
    /**
     * Riddle texts; "" means not filled. chargerEnigmePerso maps a missing database value to "" as
     * well.
     */
    var enigme1=""
    var enigme2=""
    var enigme3=""
    var enigme4=""
    var enigme5=""
    var enigme6=""
    var enigme7=""
    var enigme8=""
    var enigme9=""
    var enigme10=""
    /**
     * Riddle codes; an empty one is replaced by a generated 8-character code when the editor
     * reaches that riddle.
     */
    var codeEnigme1=""
    var codeEnigme2=""
    var codeEnigme3=""
    var codeEnigme4=""
    var codeEnigme5=""
    var codeEnigme6=""
    var codeEnigme7=""
    var codeEnigme8=""
    var codeEnigme9=""
    var codeEnigme10=""
    //url des photos d'images
    var urlPhotoEnigme1=""
    var urlPhotoEnigme2=""
    var urlPhotoEnigme3=""
    var urlPhotoEnigme4=""
    var urlPhotoEnigme5=""
    var urlPhotoEnigme6=""
    var urlPhotoEnigme7=""
    var urlPhotoEnigme8=""
    var urlPhotoEnigme9=""
    var urlPhotoEnigme10=""
    /**
     * Download URL of the latest upload, not yet attached to a riddle. The next successful
     * validation moves it into urlPhotoEnigmeN for the current N and resets it to "".
     */
    var urlPhotoEnCour=""
    /**
     * Read from gererInfoJoueur in onCreate; false hides the banner and blocks the interstitial.
     */
    var pubAccepter=true


    /**
     * Sets up the first step and starts several asynchronous reads whose answers arrive after this
     * method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        gérerInfo= gererInfoJoueur(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creation_chasse_au_tresor_perso)
        // One AdRequest is shared by the banner and the interstitial load.
        var adRequest=AdRequest.Builder().build()
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        //stockage des images
        storageRef = FirebaseStorage.getInstance().getReference().child("chasseTresorPerso")

        //initialisation
        findViewById<TextView>(R.id.labelIndication).text = "Nom du Créateur:"
        // At step 0 only the name field and label are shown; validerEtEnregistrerButton reveals
        // the riddle widgets when it leaves step 0.
        findViewById<TextView>(R.id.rappelValidation).visibility=View.GONE
        findViewById<EditText>(R.id.TextcodeEnigme).visibility=View.GONE
        findViewById<TextView>(R.id.labelCodeEnigme).visibility=View.GONE
        findViewById<EditText>(R.id.textViewEnigme).visibility=View.GONE
        findViewById<TextView>(R.id.textAjoutPhoto).visibility=View.GONE
        findViewById<Button>(R.id.ajoutPhoto).visibility=View.GONE
        findViewById<Button>(R.id.ajoutImage).visibility=View.GONE
        findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.GONE

        // Cleared and hinted here, then overwritten by whichever of the profile read below or
        // chargerEnigmePerso answers last.
        findViewById<EditText>(R.id.textNomCreateur).setText(null)
        findViewById<EditText>(R.id.textNomCreateur).hint="Entrez votre nom"
        //fin initialisation
        comptageEnigme=0
        // recherche des informations utiles
        val user = auth.currentUser
        //appel de la base
        var databaseReference = database?.reference!!
        // Must be read before the interstitial callback runs, since onAdLoaded tests it.
        pubAccepter=gérerInfo.readBoolean("pubAccepter")
        // The banner is always loaded; declining ads only hides it below.
        findViewById<AdView>(R.id.adView5).loadAd(adRequest)


        //chargement du code de chasse pour création enigme perso
        var leCode=intent.extras
        // Any extras bundle counts as editing an existing hunt: its code comes from "codeDeChasse"
        // and the stored riddles are fetched. Without extras a new 8-character code is drawn.
        if (leCode != null) {
            //  enregistrement du code de chasse
            codeChasse=leCode.getString("codeDeChasse").toString()
            // Returns at once; the riddle fields fill in later as each database answer arrives.
            chargerEnigmePerso()
        } else {
            choixDuCode()
        }
        // recherche du prénom du créateur
        databaseReference.child("users").child(user?.uid!!).addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // The name is locked after filling, so step 0 passes only if this profile value is
                // longer than 3 characters.
                findViewById<EditText>(R.id.textNomCreateur).setText(snapshot.child("prénom").value.toString())
                findViewById<EditText>(R.id.textNomCreateur).isFocusable=false
                findViewById<EditText>(R.id.textNomCreateur).isFocusableInTouchMode=false
            }

            // Errors are ignored; the name field keeps whatever it held before.
            override fun onCancelled(error: DatabaseError) {

            }

        })
        //ajout pub
        InterstitialAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : InterstitialAdLoadCallback() {
                // A failed load leaves the reference null, so no show is attempted.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // The callbacks only log, except onAdShowedFullScreenContent, which drops the
                    // reference.
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                           // Dropping the reference after display means the same ad object is
                           // never shown twice.
                           mInterstitialAd = null
                        }
                    }
                    // The ad is shown as soon as it loads, and only when ads are accepted.
                    if (pubAccepter==true) mInterstitialAd?.show(this@creationChasseAuTresorPerso)
                }
            })

        if (pubAccepter==true){
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
        }else{
            // INVISIBLE keeps the banner's layout space while hiding it.
            findViewById<AdView>(R.id.adView5).visibility=View.INVISIBLE
        }

    }

    /**
     * Advances the editor one step per press. The blocks are tested from 10 down to 0 because each
     * one increments comptageEnigme; tested in ascending order, the value just reached would match
     * the next test in the same press and riddles would be skipped. Example: at comptageEnigme = 2
     * with a 20-character text in the box, that text, the typed code and any pending photo go to
     * riddle 2, riddle 3's stored values are shown and the cursor becomes 3; the later tests for 1
     * and 0 then fail.
     */
    fun validerEtEnregistrerButton(button:View){
        // Final step: riddle 10 is saved and every editing widget, Valider included, is hidden, so
        // no further step can run; the cursor stays at 10.
        if (comptageEnigme==10){
            // A riddle advances only when its text has more than 10 characters; shorter text
            // leaves fields and cursor unchanged, with no message.
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Impossible de rajouter plus d'énigme!"
                enigme10=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme10=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                // A photo uploaded during this step replaces the riddle's URL; without one, the
                // URL loaded from the database is kept.
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme10=urlPhotoEnCour
                    urlPhotoEnCour=""
                }

                findViewById<TextView>(R.id.rappelValidation).visibility=View.GONE
                findViewById<TextView>(R.id.labelCodeEnigme).visibility=View.GONE
                findViewById<EditText>(R.id.TextcodeEnigme).visibility=View.GONE
                findViewById<EditText>(R.id.textViewEnigme).visibility=View.GONE
                findViewById<Button>(R.id.Valider).visibility=View.GONE
                //retrait image
                findViewById<TextView>(R.id.textAjoutPhoto).visibility=View.GONE
                findViewById<Button>(R.id.ajoutImage).visibility=View.GONE
                findViewById<Button>(R.id.ajoutPhoto).visibility=View.GONE
                findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.GONE

            }
        }
        // Steps for riddles 9 down to 1 follow one pattern: save riddle N from the widgets, raise
        // the cursor, then load riddle N+1 into the widgets.
        if (comptageEnigme==9){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 10"
                enigme9=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme9=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme9=urlPhotoEnCour
                    urlPhotoEnCour=""
                }

                // Shows riddle 10 as held in the fields: empty for a new hunt, the loaded text
                // when editing, provided chargerEnigmePerso's answer has arrived by now.
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme10)
                comptageEnigme++
                if (codeEnigme10.length==0){
                    choixDuCodeEnigme10()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme10)
                // Also hides the image view when riddle 10 has no URL, so riddle 9's picture does
                // not linger.
                afficherImage(urlPhotoEnigme10)
            }
        }
        if (comptageEnigme==8){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 9"
                enigme8=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme8=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme8=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme9)
                comptageEnigme++
                if (codeEnigme9.length==0){
                    choixDuCodeEnigme9()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme9)
                afficherImage(urlPhotoEnigme9)
            }
        }
        if (comptageEnigme==7){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 8"
                enigme7=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme7=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme7=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme8)
                comptageEnigme++
                if (codeEnigme8.length==0){
                    choixDuCodeEnigme8()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme8)
                afficherImage(urlPhotoEnigme8)
            }
        }
        if (comptageEnigme==6){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 7"
                enigme6=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme6=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme6=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme7)
                comptageEnigme++
                if (codeEnigme7.length==0){
                    choixDuCodeEnigme7()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme7)
                afficherImage(urlPhotoEnigme7)
            }
        }
        if (comptageEnigme==5){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 6"
                enigme5=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme5=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme5=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme6)
                comptageEnigme++
                if (codeEnigme6.length==0){
                    choixDuCodeEnigme6()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme6)
                afficherImage(urlPhotoEnigme6)
            }
        }
        if (comptageEnigme==4){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 5"
                enigme4=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme4=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme4=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme5)
                comptageEnigme++
                if (codeEnigme5.length==0){
                    choixDuCodeEnigme5()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme5)
                afficherImage(urlPhotoEnigme5)
            }
        }
        if (comptageEnigme==3){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 4:"
                enigme3=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme3=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme3=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme4)
                comptageEnigme++
                if (codeEnigme4.length==0){
                    choixDuCodeEnigme4()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme4)
                afficherImage(urlPhotoEnigme4)
            }
        }
        if (comptageEnigme==2){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 3:"
                enigme2=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme2=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme2=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme3)
                comptageEnigme++
                if (codeEnigme3.length==0){
                    choixDuCodeEnigme3()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme3)
                afficherImage(urlPhotoEnigme3)
            }
        }
        if (comptageEnigme==1){
            if (findViewById<EditText>(R.id.textViewEnigme).text.length>10){
                findViewById<TextView>(R.id.labelIndication).text = "enigme 2"
                enigme1=findViewById<EditText>(R.id.textViewEnigme).text.toString()
                codeEnigme1=findViewById<EditText>(R.id.TextcodeEnigme).text.toString()
                if (urlPhotoEnCour!=""){
                    urlPhotoEnigme1=urlPhotoEnCour
                    urlPhotoEnCour=""
                }
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme2)
                comptageEnigme++
                if (codeEnigme2.length==0){
                    choixDuCodeEnigme2()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme2)
                afficherImage(urlPhotoEnigme2)

            }
        }
        // Step 0 checks the creator name instead of a riddle: it needs more than 3 characters,
        // e.g. "Anne" (4) passes and "Ana" (3) does not.
        if (comptageEnigme==0){
            if (findViewById<EditText>(R.id.textNomCreateur).text.length>3){
                // nomCreateur is set only here and in chargerEnigmePerso; enregistrerChasseButton
                // relies on it for the profile write.
                nomCreateur=findViewById<EditText>(R.id.textNomCreateur).text.toString()
                findViewById<TextView>(R.id.labelIndication).text = "Enigme 1:"
                // The name field is hidden and the riddle widgets, photo buttons and reminder
                // become visible for the rest of the session.
                findViewById<EditText>(R.id.textNomCreateur).visibility=View.GONE
                findViewById<EditText>(R.id.textViewEnigme).visibility=View.VISIBLE
                findViewById<TextView>(R.id.labelCodeEnigme).visibility=View.VISIBLE
                findViewById<EditText>(R.id.TextcodeEnigme).visibility=View.VISIBLE
                //ajout image
                findViewById<TextView>(R.id.rappelValidation).visibility=View.VISIBLE
                findViewById<TextView>(R.id.textAjoutPhoto).visibility=View.VISIBLE
                findViewById<Button>(R.id.ajoutImage).visibility=View.VISIBLE
                findViewById<Button>(R.id.ajoutPhoto).visibility=View.VISIBLE
                findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.VISIBLE

                // Riddle 1 is prefilled from the fields, which are empty for a new hunt.
                findViewById<EditText>(R.id.textViewEnigme).setText(enigme1)
                comptageEnigme++
                if (codeEnigme1.length==0){
                    choixDuCodeEnigme1()
                }
                findViewById<EditText>(R.id.TextcodeEnigme).setText(codeEnigme1)
                afficherImage(urlPhotoEnigme1)

            }
        }
    }
    /**
     * Shows a riddle's photo: a non-empty URL makes the view visible and Glide loads it
     * asynchronously, while "" hides the view so no picture from the previous riddle stays on
     * screen.
     */
    fun afficherImage(urlPhoto : String){
        if (urlPhoto!=""){
            findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.VISIBLE
            Glide.with(this)
                .load(urlPhoto)
                .into(findViewById<ImageView>(R.id.imageDeLenigme))
        } else{
            findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.GONE
        }
    }
    /**
     * Saves the hunt. A code shorter than 6 characters is topped up by choixDuCode, e.g. an empty
     * one becomes 8 characters. The profile link is written only when nomCreateur exceeds 3
     * characters, which holds once step 0 has passed.
     */
    fun enregistrerChasseButton(button:View){
        if (codeChasse.length<6){
            choixDuCode()
        }
        //enregistrement du code de chasse dans le profil du créateur
        if (nomCreateur.length>3){
            // Also assigns the databaseReference field, which no other method reads.
            databaseReference = database?.reference!!.child("users")
            val user = auth.currentUser
            // Writes the code under users/<uid>/codeChassePerso/<code>/codeChassePerso, so each
            // hunt is one child keyed by its own code and saving the same code again overwrites
            // it.
            databaseReference?.child(user?.uid!!)?.child("codeChassePerso")?.child(codeChasse)?.child("codeChassePerso")?.setValue(codeChasse)
        }
        // Runs whether or not the profile write above happened; it applies its own checks.
        enregistrerChasseSuite()
    }
    /**
     * Writes only what validerEtEnregistrerButton has already moved into fields; text still
     * sitting unvalidated in the edit box is not read. It needs a code over 5 characters and a
     * riddle 1 over 9 characters, otherwise only a toast is shown. Each value sits under a node
     * repeated as its own child, e.g. chasseTresorPerso/<code>/enigme3/enigme3, the same paths
     * chargerEnigmePerso reads.
     */
    fun enregistrerChasseSuite(){
        if (codeChasse.length>5&&enigme1.length>9){
            var databaseReference = database?.reference!!.child("chasseTresorPerso").child(codeChasse)
            // The name is written even when empty.
            databaseReference?.child("PrenomCréateur")?.child("PrenomCréateur")?.setValue(nomCreateur)
            if(enigme1.length>9){
                databaseReference?.child("enigme1")?.child("enigme1")?.setValue(enigme1)
                databaseReference?.child("codeEnigme1")?.child("codeEnigme1")?.setValue(codeEnigme1)
                if (urlPhotoEnigme1!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme1")?.setValue(urlPhotoEnigme1)
                }
            }
            // A riddle of 9 characters or fewer is skipped; no setValue call is made, so anything
            // stored earlier under its nodes stays in the database.
            if(enigme2.length>9){
                databaseReference?.child("enigme2")?.child("enigme2")?.setValue(enigme2)
                databaseReference?.child("codeEnigme2")?.child("codeEnigme2")?.setValue(codeEnigme2)
                if (urlPhotoEnigme2!=""){
                    // Photo URLs are written only when non-empty, all under the shared Photo node
                    // as PhotoEnigmeN.
                    databaseReference?.child("Photo")?.child("PhotoEnigme2")?.setValue(urlPhotoEnigme2)
                }
            }
            if(enigme3.length>9){
                databaseReference?.child("enigme3")?.child("enigme3")?.setValue(enigme3)
                databaseReference?.child("codeEnigme3")?.child("codeEnigme3")?.setValue(codeEnigme3)
                if (urlPhotoEnigme3!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme3")?.setValue(urlPhotoEnigme3)
                }
            }
            if(enigme4.length>9){
                databaseReference?.child("enigme4")?.child("enigme4")?.setValue(enigme4)
                databaseReference?.child("codeEnigme4")?.child("codeEnigme4")?.setValue(codeEnigme4)
                if (urlPhotoEnigme4!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme4")?.setValue(urlPhotoEnigme4)
                }
            }
            if(enigme5.length>9){
                databaseReference?.child("enigme5")?.child("enigme5")?.setValue(enigme5)
                databaseReference?.child("codeEnigme5")?.child("codeEnigme5")?.setValue(codeEnigme5)
                if (urlPhotoEnigme5!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme5")?.setValue(urlPhotoEnigme5)
                }
            }
            if(enigme6.length>9){
                databaseReference?.child("enigme6")?.child("enigme6")?.setValue(enigme6)
                databaseReference?.child("codeEnigme6")?.child("codeEnigme6")?.setValue(codeEnigme6)
                if (urlPhotoEnigme6!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme6")?.setValue(urlPhotoEnigme6)
                }
            }
            if(enigme7.length>9){
                databaseReference?.child("enigme7")?.child("enigme7")?.setValue(enigme7)
                databaseReference?.child("codeEnigme7")?.child("codeEnigme7")?.setValue(codeEnigme7)
                if (urlPhotoEnigme7!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme7")?.setValue(urlPhotoEnigme7)
                }
            }
            if(enigme8.length>9){
                databaseReference?.child("enigme8")?.child("enigme8")?.setValue(enigme8)
                databaseReference?.child("codeEnigme8")?.child("codeEnigme8")?.setValue(codeEnigme8)
                if (urlPhotoEnigme8!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme8")?.setValue(urlPhotoEnigme8)
                }
            }
            if(enigme9.length>9){
                databaseReference?.child("enigme9")?.child("enigme9")?.setValue(enigme9)
                databaseReference?.child("codeEnigme9")?.child("codeEnigme9")?.setValue(codeEnigme9)
                if (urlPhotoEnigme9!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme9")?.setValue(urlPhotoEnigme9)
                }
            }
            if(enigme10.length>9){
                databaseReference?.child("enigme10")?.child("enigme10")?.setValue(enigme10)
                databaseReference?.child("codeEnigme10")?.child("codeEnigme10")?.setValue(codeEnigme10)
                if (urlPhotoEnigme10!=""){
                    databaseReference?.child("Photo")?.child("PhotoEnigme10")?.setValue(urlPhotoEnigme10)
                }
            }
            // The setValue calls are not awaited; the success toast and navigation follow
            // immediately.
            Toast.makeText(this,"Création de la chasse réussi!! \n code de la chasse: "+codeChasse,Toast.LENGTH_LONG).show()
            // The code goes to the explanation screen as the "créationChasse" extra, and finish
            // removes this editor from the back stack.
            var enregistrerCodeEtR=Intent(this,pageExplicationCreationChassePerso::class.java)
            enregistrerCodeEtR.putExtra("créationChasse",codeChasse)
            startActivity(enregistrerCodeEtR)
            finish()


        }else{
            Toast.makeText(this,"Entrer au moins une énigme!",Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Appends one random character per call and recurses until the length reaches 8. From empty it
     * yields exactly 8 characters and from a 5-character code it adds 3; because it appends before
     * testing, an 8-character code still gains one and becomes 9, so callers only invoke it on
     * short codes.
     */
    fun choixDuCode(){
        // Picks lowercase, uppercase or digit with equal chance of 1/3 each.
        when((0..2).random(generateurCode)){
            0-> codeChasse +=minuscules.random(generateurCode)
            1-> codeChasse +=majuscules.random(generateurCode)
            // A digit from 0 to 9 is added as its decimal text.
            2-> codeChasse +=(0..9).random(generateurCode).toString()
        }
        if(codeChasse.length<8){
            choixDuCode()
        }
    }
    /**
     * Same generator as choixDuCode, applied to the code of riddle 1. Empty becomes 8 characters,
     * 3 becomes 8, and 8 becomes 9, so validerEtEnregistrerButton calls it only for an empty code.
     */
    fun choixDuCodeEnigme1(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme1 +=minuscules.random(generateurCode)
            1-> codeEnigme1 +=majuscules.random(generateurCode)
            2-> codeEnigme1 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme1.length<8){
            choixDuCodeEnigme1()
        }
    }
    /**
     * Riddle 2 counterpart of choixDuCodeEnigme1; validerEtEnregistrerButton calls it only when
     * codeEnigme2 is empty, so it yields 8 characters.
     */
    fun choixDuCodeEnigme2(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme2 +=minuscules.random(generateurCode)
            1-> codeEnigme2 +=majuscules.random(generateurCode)
            2-> codeEnigme2 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme2.length<8){
            choixDuCodeEnigme2()
        }
    }
    /**
     * Riddle 3 counterpart; called from the step that leaves riddle 2 when codeEnigme3 is empty.
     */
    fun choixDuCodeEnigme3(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme3 +=minuscules.random(generateurCode)
            1-> codeEnigme3 +=majuscules.random(generateurCode)
            2-> codeEnigme3 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme3.length<8){
            choixDuCodeEnigme3()
        }
    }
    /**
     * Riddle 4 counterpart; called from the step that leaves riddle 3 when codeEnigme4 is empty.
     */
    fun choixDuCodeEnigme4(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme4 +=minuscules.random(generateurCode)
            1-> codeEnigme4 +=majuscules.random(generateurCode)
            2-> codeEnigme4 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme4.length<8){
            choixDuCodeEnigme4()
        }
    }
    /**
     * Riddle 5 counterpart; called from the step that leaves riddle 4 when codeEnigme5 is empty.
     */
    fun choixDuCodeEnigme5(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme5 +=minuscules.random(generateurCode)
            1-> codeEnigme5 +=majuscules.random(generateurCode)
            2-> codeEnigme5 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme5.length<8){
            choixDuCodeEnigme5()
        }
    }
    /**
     * Riddle 6 counterpart; called from the step that leaves riddle 5 when codeEnigme6 is empty.
     */
    fun choixDuCodeEnigme6(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme6 +=minuscules.random(generateurCode)
            1-> codeEnigme6 +=majuscules.random(generateurCode)
            2-> codeEnigme6 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme6.length<8){
            choixDuCodeEnigme6()
        }
    }
    /**
     * Riddle 7 counterpart; called from the step that leaves riddle 6 when codeEnigme7 is empty.
     */
    fun choixDuCodeEnigme7(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme7 +=minuscules.random(generateurCode)
            1-> codeEnigme7 +=majuscules.random(generateurCode)
            2-> codeEnigme7 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme7.length<8){
            choixDuCodeEnigme7()
        }
    }
    /**
     * Riddle 8 counterpart; called from the step that leaves riddle 7 when codeEnigme8 is empty.
     */
    fun choixDuCodeEnigme8(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme8 +=minuscules.random(generateurCode)
            1-> codeEnigme8 +=majuscules.random(generateurCode)
            2-> codeEnigme8 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme8.length<8){
            choixDuCodeEnigme8()
        }
    }
    /**
     * Riddle 9 counterpart; called from the step that leaves riddle 8 when codeEnigme9 is empty.
     */
    fun choixDuCodeEnigme9(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme9 +=minuscules.random(generateurCode)
            1-> codeEnigme9 +=majuscules.random(generateurCode)
            2-> codeEnigme9 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme9.length<8){
            choixDuCodeEnigme9()
        }
    }
    /**
     * Riddle 10 counterpart; called from the step that leaves riddle 9 when codeEnigme10 is empty.
     */
    fun choixDuCodeEnigme10(){
        when((0..2).random(generateurCode)){
            0-> codeEnigme10 +=minuscules.random(generateurCode)
            1-> codeEnigme10 +=majuscules.random(generateurCode)
            2-> codeEnigme10 +=(0..9).random(generateurCode).toString()
        }
        if(codeEnigme10.length<8){
            choixDuCodeEnigme10()
        }
    }
    /**
     * Starts 31 independent single-value reads under chasseTresorPerso/<codeChasse>: the creator
     * name, ten texts, ten codes and ten photo URLs. Each listener fills its field whenever its
     * answer arrives, in no fixed order and after this method returns, and
     * validerEtEnregistrerButton uses whatever has arrived by the time it reaches a riddle.
     * Cancelled reads are ignored and leave the field as it was.
     */
    fun chargerEnigmePerso(){
        var databaseReference = database?.reference!!.child("chasseTresorPerso").child(codeChasse)
        databaseReference.child("PrenomCréateur").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // value is Any?, and toString on null yields the text "null", so a missing node
                // arrives as "null" and is mapped back to "" below; a stored text that is
                // literally "null" is cleared the same way.
                nomCreateur=snapshot.child("PrenomCréateur").value.toString()
                if (nomCreateur=="null"){
                    nomCreateur=""
                }
                // Fills the name field; the profile read in onCreate writes the same field, and
                // the later answer wins.
                findViewById<EditText>(R.id.textNomCreateur).setText(nomCreateur)
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme1").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // Riddle 1 is loaded like every text: missing means "", and enregistrerChasseSuite
                // will refuse to save until a riddle 1 over 9 characters is validated again.
                enigme1=snapshot.child("enigme1").value.toString()
                if (enigme1=="null"){
                    enigme1=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme2").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme2=snapshot.child("enigme2").value.toString()
                if (enigme2=="null"){
                    enigme2=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme3").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme3=snapshot.child("enigme3").value.toString()
                if (enigme3=="null"){
                    enigme3=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme4").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme4=snapshot.child("enigme4").value.toString()
                if (enigme4=="null"){
                    enigme4=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme5").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme5=snapshot.child("enigme5").value.toString()
                if (enigme5=="null"){
                    enigme5=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme6").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme6=snapshot.child("enigme6").value.toString()
                if (enigme6=="null"){
                    enigme6=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme7").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme7=snapshot.child("enigme7").value.toString()
                if (enigme7=="null"){
                    enigme7=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme8").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme8=snapshot.child("enigme8").value.toString()
                if (enigme8=="null"){
                    enigme8=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme9").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme9=snapshot.child("enigme9").value.toString()
                if (enigme9=="null"){
                    enigme9=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("enigme10").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                enigme10=snapshot.child("enigme10").value.toString()
                if (enigme10=="null"){
                    enigme10=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme1").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // Codes use the same mapping; a code left as "" is regenerated when the editor
                // reaches its riddle.
                codeEnigme1=snapshot.child("codeEnigme1").value.toString()
                if (codeEnigme1=="null"){
                    codeEnigme1=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme2").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme2=snapshot.child("codeEnigme2").value.toString()
                if (codeEnigme2=="null"){
                    codeEnigme2=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme3").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme3=snapshot.child("codeEnigme3").value.toString()
                if (codeEnigme3=="null"){
                    codeEnigme3=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme4").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme4=snapshot.child("codeEnigme4").value.toString()
                if (codeEnigme4=="null"){
                    codeEnigme4=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme5").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme5=snapshot.child("codeEnigme5").value.toString()
                if (codeEnigme5=="null"){
                    codeEnigme5=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme6").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme6=snapshot.child("codeEnigme6").value.toString()
                if (codeEnigme6=="null"){
                    codeEnigme6=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme7").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme7=snapshot.child("codeEnigme7").value.toString()
                if (codeEnigme7=="null"){
                    codeEnigme7=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme8").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme8=snapshot.child("codeEnigme8").value.toString()
                if (codeEnigme8=="null"){
                    codeEnigme8=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme9").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme9=snapshot.child("codeEnigme9").value.toString()
                if (codeEnigme9=="null"){
                    codeEnigme9=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("codeEnigme10").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                codeEnigme10=snapshot.child("codeEnigme10").value.toString()
                if (codeEnigme10=="null"){
                    codeEnigme10=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        // Each of the ten photo reads fetches the whole Photo node and keeps only its own child,
        // PhotoEnigmeN, matching the paths enregistrerChasseSuite writes.
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme1=snapshot.child("PhotoEnigme1").value.toString()
                if (urlPhotoEnigme1=="null"){
                    urlPhotoEnigme1=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme2=snapshot.child("PhotoEnigme2").value.toString()
                if (urlPhotoEnigme2=="null"){
                    urlPhotoEnigme2=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme3=snapshot.child("PhotoEnigme3").value.toString()
                if (urlPhotoEnigme3=="null"){
                    urlPhotoEnigme3=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme4=snapshot.child("PhotoEnigme4").value.toString()
                if (urlPhotoEnigme4=="null"){
                    urlPhotoEnigme4=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme5=snapshot.child("PhotoEnigme5").value.toString()
                if (urlPhotoEnigme5=="null"){
                    urlPhotoEnigme5=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme6=snapshot.child("PhotoEnigme6").value.toString()
                if (urlPhotoEnigme6=="null"){
                    urlPhotoEnigme6=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme7=snapshot.child("PhotoEnigme7").value.toString()
                if (urlPhotoEnigme7=="null"){
                    urlPhotoEnigme7=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme8=snapshot.child("PhotoEnigme8").value.toString()
                if (urlPhotoEnigme8=="null"){
                    urlPhotoEnigme8=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme9=snapshot.child("PhotoEnigme9").value.toString()
                if (urlPhotoEnigme9=="null"){
                    urlPhotoEnigme9=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        databaseReference.child("Photo").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                urlPhotoEnigme10=snapshot.child("PhotoEnigme10").value.toString()
                if (urlPhotoEnigme10=="null"){
                    urlPhotoEnigme10=""
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })


    }



    //fonction pour l'importation d'image depuis la librairie
//fonction appelante (renvoie à la fonction chargerImageLibrairie)
    fun choisirImageLibrairie(button:View){
        // Button handler for picking a photo; the chosen image is attached to the riddle shown at
        // that moment.
        chargerImageLibrairie()
    }
    private fun chargerImageLibrairie() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, RequestCode)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled picks and empty results leave the screen unchanged.
        if (requestCode == RequestCode && resultCode == RESULT_OK) {
            if (data!!.data != null) {
                findViewById<ImageView>(R.id.imageDeLenigme).visibility=View.VISIBLE
                // A loading animation fills the image view until the upload finishes.
                Glide.with(this).asGif().load(R.drawable.chargement).into(findViewById<ImageView>(R.id.imageDeLenigme))
                // Valider is hidden during the upload so the step cannot be validated before
                // urlPhotoEnCour holds the new URL; only a successful upload shows it again.
                findViewById<Button>(R.id.Valider).visibility=View.GONE
                findViewById<TextView>(R.id.rappelValidation).text="Chargement de l'image veuillez patienter..."

                imageUri = data.data

                uploadImageToDataBase()
            }
        }
    }
    /**
     * Uploads the picked image, then asks Storage for its download URL and keeps it for the next
     * validation.
     */
    private fun uploadImageToDataBase() {
        var fileRef=imageUri?.let {
            // The file name comes from the cursor: with riddle 3 shown, comptageEnigme is 3 and
            // the file is enigme3.jpg, the same riddle whose urlPhotoEnigme3 receives the URL on
            // the next validation. A second upload for that riddle reuses the name.
            storageRef.child(codeChasse)?.child(
                "enigme" + comptageEnigme + ".jpg" // ici choix du nom du fichier de photo
            )
        }
        var uploadTask = imageUri?.let {
            fileRef?.putFile(
                it
            ) // enregistrement du fichier et lancement de la tache
        }
        // The continuation rethrows an upload failure so it reaches the completion listener as an
        // unsuccessful task; on success it chains the download-URL request.
        uploadTask?.continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>>{ task ->
            if (!task.isSuccessful){
                task.exception?.let {
                    throw it
                }
            }
            return@Continuation fileRef?.downloadUrl
        })?.addOnCompleteListener {task ->
            if (task.isSuccessful){
                val downloadUrl= task.result
                val myUrl=downloadUrl.toString()
                // The URL is only pending here; validerEtEnregistrerButton attaches it to the
                // current riddle and clears it.
                urlPhotoEnCour=myUrl
                Glide.with(this)
                    .load(urlPhotoEnCour)
                    .into(findViewById<ImageView>(R.id.imageDeLenigme))
                findViewById<Button>(R.id.Valider).visibility=View.VISIBLE
                // The reminder tells the user the photo is not kept until the step is validated.
                findViewById<TextView>(R.id.rappelValidation).text="N'oubliez pas de valider pour enregistrer!"
            }
        }
    }
}
