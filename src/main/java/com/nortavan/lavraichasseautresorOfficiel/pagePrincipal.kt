/*
 * Runs the app's main page as an Android activity. It shows the player's name, coins, grade and
 * progress, and handles banner and full-screen ads, a Play Billing purchase that removes ads, and
 * a popup for rewards earned from shared hunts. onCreate builds a gererInfoJoueur and asks it to
 * load player data. It then schedules chargerInfo after 2 s and chargerPointChasseGagner after 4
 * s, while billing setup and the interstitial load finish asynchronously. chargerInfo waits until
 * gererInfoJoueur has a first name, copies the values into this activity's fields and redraws the
 * page. It repeats every 2 s while the activity lives, so the popup and the ad both depend on
 * values it has already filled in.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class pagePrincipal : AppCompatActivity() {

    lateinit var auth: FirebaseAuth
    var database: FirebaseDatabase? = null

    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var  billingClient: BillingClient

    /**
     * Product ids sent to the billing query. The ad-removal button buys the first SkuDetails
     * returned for them.
     */
    var skuList = arrayListOf("supprimer_pub")
    //liste des achats
    private var SkuResultList: List<SkuDetails>? = null

    /**
     * These fields are local copies read by key from gérerInfo on each chargerInfo pass. Any
     * change made here lasts only until the next pass rereads them.
     */
    var prénomJoueur = ""
    var gradeJoueur = 0
    var pointJoueur = 0
    var pieceJoueur = 0
    var niveauJoueur = ""
    /**
     * True until chargerInfo reads otherwise. While true, the interstitial may show and the ad
     * banner and removal button stay visible.
     */
    var pubAccepter = true
    var pointGagnerChasse = 0
    var pieceGagnerChasse = 0

    private var  TAG = "MainActivity"
    lateinit var gérerInfo: gererInfoJoueur

    /**
     * Receives the outcome of launchBillingFlow. Only an OK response with a non-null list reaches
     * handlePurchase, one purchase at a time. Cancelled or failed flows are ignored.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
                for (purhcase in purchases) {
                    handlePurchase(purhcase)
                }
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        database?.reference!!

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_principal)

        auth = FirebaseAuth.getInstance()
        // gererInfoJoueur is created before any scheduled callback runs, because chargerInfo,
        // imageBarreProgres and the popup all read from it.
        gérerInfo = gererInfoJoueur(this)
        gérerInfo.infoJoueur()

        //chargement public
        val mAdView = findViewById<AdView>(R.id.adView1)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //charger les info du joueur dans la page
        Handler().postDelayed({
            chargerInfo()
        },2000)

        //fenetre d'achat
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        //fonction pour que le bouton suppression de la pub marche
        billingClient.startConnection(object :BillingClientStateListener{
            override fun onBillingServiceDisconnected() {

            }

            // Only a successful setup triggers the product query. Until that query succeeds,
            // SkuResultList stays null and the ad-removal button does nothing. Nothing reconnects
            // after a disconnect.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK){
                    querySkuDetails()
                }
            }
        })

        //publicité plein écran
        //identifiant de la publicité
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object :InterstitialAdLoadCallback(){
            // Clearing the reference makes chargerInfo log that the ad was not ready instead of
            // trying to show it.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback(){
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad was dismissed.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d(TAG, "Ad failed to show.")
                    }

                    // The reference is nulled once the ad appears, so the repeated chargerInfo
                    // passes cannot show it again. No new interstitial is loaded afterwards.
                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.")
                        mInterstitialAd = null
                    }
                }
            }
        })
        // The 4 s delay comes after chargerInfo's first 2 s attempt, so the reward counters are
        // usually filled by then. If player data has not arrived yet, both counters are still 0
        // and no popup appears on this page opening.
        Handler().postDelayed({
            chargerPointChasseGagner()
        },4000)
    }

    /**
     * Signs out of Firebase, opens MainActivity and finishes this page, so Back does not return to
     * a signed-out main page.
     */
    fun buttonDeconnexion(button: View) {
        auth.signOut()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun infoSurLappli(button: View) {
        //fonction information sur l'appli
        startActivity(Intent(this, ExplicationEtPartageApp::class.java))
    }

    fun caCommenceQuand(button: View) {
        //fonction qui indique quand on peut commencer l'appli
        startActivity(Intent(this, infoDateEtLieuChasse::class.java))

    }

    fun enigmeImpossible(button: View) {
        //fonction qui ouvre la page pour trouver l'énigme impossible
        startActivity(Intent(this, enigmeImpossible::class.java))
    }

    fun chasseTresorPerso(button: View) {
        //fonction qui ouvre la page de chasse au trésor personnalisée
        startActivity(Intent(this, chasseAuTresorPerso::class.java))
    }

    fun pageCodeBonusEtContact(button: View) {
        //fonction qui ouvre la page des codes bonus
        startActivity(Intent(this, pageContactEtCodeBonus::class.java))
    }

    /**
     * Starts the purchase of the ad-removal product using the details cached by querySkuDetails.
     */
    fun supprimerPub(button: View){
        //fonction pour supprimer les pubs
        var skuDetails:SkuDetails? = SkuResultList?.get(0)
        // Null while the billing query has not succeeded, in which case the tap has no effect.
        if (skuDetails != null){
            // The purchase result does not come back here. It arrives later through
            // purchasesUpdatedListener.
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

            billingClient.launchBillingFlow(this,flowParams).responseCode
        }
    }

    /**
     * Polls gérerInfo once per second until its first name is non-empty. After that it copies all
     * player values, updates the page and reschedules itself every 2 s.
     */
    fun chargerInfo() {
        if (gérerInfo.prénomJoueur == ""){
            Handler().postDelayed({
                // The isDestroyed check ends the polling loop once the activity is gone.
                if (!isDestroyed) chargerInfo()
            }, 1000)
        }else{
            // Values are read by string key from gérerInfo. The keys must match the ones
            // gererInfoJoueur writes, including the accented spellings.
            prénomJoueur = gérerInfo.readString("prénomJoueur")
            gradeJoueur = gérerInfo.readInt("gradeJoueur")
            pointJoueur = gérerInfo.readInt("pointJoueur")
            pieceJoueur = gérerInfo.readInt("pièceJoueur")
            niveauJoueur = gérerInfo.readString("niveauJoueur")
            pubAccepter = gérerInfo.readBoolean("pubAccepter")
            pointGagnerChasse = gérerInfo.readInt("pointGagnerChasse")
            pieceGagnerChasse = gérerInfo.readInt("pièceGagnerChasse")

            //changer l'image en fonction
            imageBarreProgres()

            //charger la publicité
            if (pubAccepter){
                //affichage publicité plein écrean
                if (mInterstitialAd != null) {
                    // Because this branch runs on every 2 s pass, the ad shows on the first pass
                    // after it has finished loading, provided pubAccepter is still true.
                    mInterstitialAd?.show(this)
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.")
                }
            }else{
                //faire disparaître le bouton de suppression des publicités et la bannière
                val buttonSupprimerPub = findViewById<Button>(R.id.buttonSupprimerPub)
                // The banner and the removal button are only ever hidden here. A later pass with
                // pubAccepter true does not make them visible again.
                buttonSupprimerPub.visibility = View.GONE
                val adView = findViewById<AdView>(R.id.adView1)
                adView.visibility = View.GONE
            }

            //remplir les info du joueurs
            val bienvenueJoueur = findViewById<TextView>(R.id.bienvenueJoueur)
            bienvenueJoueur.text = "Bienvenue " + gérerInfo.prénomJoueur

            niveauEtGrade()

            // Singular for 0 or 1 coin and plural from 2 upward: for example, 1 gives "1 pièce"
            // and 3 gives "3 pièces".
            if (pieceJoueur <= 1){
                findViewById<TextView>(R.id.nombrePiece).text = pieceJoueur.toString() + " \n pièce"
            }else{
                findViewById<TextView>(R.id.nombrePiece).text = pieceJoueur.toString() + " \n pièces"
            }

            //actualise les points tous les 2 sec, tant que la page existe
            Handler().postDelayed({
                if (!isDestroyed) {
                    chargerInfo()
                    imageBarreProgres()
                }
            }, 2000)
        }
    }

    /**
     * Shows the hunt-reward popup only when chargerInfo has read a positive point or coin count.
     * Accepting it credits the player through gérerInfo.
     */
    fun chargerPointChasseGagner(){
        //popup des gains de la création de chasse
        if (pointGagnerChasse > 0 || pieceGagnerChasse > 0){
            runOnUiThread {
                // Skips the dialog if the activity is already finishing, since a dialog cannot be
                // shown over a closing window.
                if (!isFinishing){
                    //lance la pop
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle("Créateur de chasse ça paie!!")
                    dialog.setMessage("Bravo! Vos chasses partagées vous on rapportées $pieceGagnerChasse pièces et $pointGagnerChasse points!!")
                    // Points and coins are added first, then the stored rewards are cleared, then
                    // the local counters are reset. This avoids a second credit from the fields
                    // here, although the next chargerInfo pass rereads both counters from
                    // gérerInfo.
                    dialog.setPositiveButton("Merci!"){dialogInterface, i ->
                        gérerInfo.ajoutPointJoueur(pointGagnerChasse)
                        gérerInfo.ajoutPièceJoueur(pieceGagnerChasse)
                        gérerInfo.supprimerPointChasseCreer()
                        pointGagnerChasse = 0
                        pieceGagnerChasse = 0
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Maps the stored "gradeSup" value to the progress bar image: 0 to 4 select barre0 through
     * barre80, and 5 hides the bar. Any other value leaves the bar as it was. Once hidden, the bar
     * is never made visible again by this method.
     */
    fun imageBarreProgres() {
        val gradeSupJoueur = gérerInfo.readInt("gradeSup")
        System.out.print(gradeSupJoueur)
        if (gradeSupJoueur == 0){
            findViewById<ImageView>(R.id.barreProgression).setBackgroundResource(R.drawable.barre0)
        }
        if (gradeSupJoueur == 1){
            findViewById<ImageView>(R.id.barreProgression).setBackgroundResource(R.drawable.barre20)
        }
        if (gradeSupJoueur == 2){
            findViewById<ImageView>(R.id.barreProgression).setBackgroundResource(R.drawable.barre40)
        }
        if (gradeSupJoueur == 3){
            findViewById<ImageView>(R.id.barreProgression).setBackgroundResource(R.drawable.barre60)
        }
        if (gradeSupJoueur == 4){
            findViewById<ImageView>(R.id.barreProgression).setBackgroundResource(R.drawable.barre80)
        }
        if (gradeSupJoueur == 5){
            findViewById<ImageView>(R.id.barreProgression).visibility = View.GONE
        }

    }

    /**
     * Picks the point target shown beside the grade from the grade range. For example, grade 12
     * falls in 11 to 19 and shows "Points: p / 1500".
     */
    fun niveauEtGrade() {
        if (0 <= gradeJoueur && gradeJoueur < 4) {
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur / 500" +
                    " \n $niveauJoueur"
            // Uses the singular "Point" when the player has 0 or 1 point. It overwrites the plural
            // text set just above.
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur / 500" +
                        " \n  $niveauJoueur"
            }
        }
        else if (4 <= gradeJoueur && gradeJoueur < 11){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  1000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  1000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (11 <= gradeJoueur && gradeJoueur < 20){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  1500" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  1500" +
                        " \n  $niveauJoueur"
            }
        }
        else if (20 <= gradeJoueur && gradeJoueur < 30){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  2000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  2000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (30 <= gradeJoueur && gradeJoueur < 50){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  3000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  3000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (50 <= gradeJoueur && gradeJoueur < 70){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  5000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  5000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (70 <= gradeJoueur && gradeJoueur < 80){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  6000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  6000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (80 <= gradeJoueur && gradeJoueur < 100){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  10 000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  10 000" +
                        " \n  $niveauJoueur"
            }
        }
        else if (100 <= gradeJoueur && gradeJoueur < 100000001){
            //afficher le niveau
            findViewById<TextView>(R.id.gradeLabel).text = gradeJoueur.toString()
            findViewById<TextView>(R.id.afficherNiveau).text = "Points: $pointJoueur /  15 000" +
                    " \n  $niveauJoueur"
            if (pointJoueur <= 1){
                findViewById<TextView>(R.id.afficherNiveau).text = "Point: $pointJoueur /  15 000" +
                        " \n  $niveauJoueur"
            }
        }
        else{
            findViewById<TextView>(R.id.afficherNiveau).text = "Niveau max atteint!"
        }
    }

    fun enigmeHebdoButton(image: View) {
        startActivity(Intent(this@pagePrincipal, enigmeHebdoQustion::class.java))
    }

    //fenetre d'achat
    private fun querySkuDetails() {
        // Requests details for the one-time (INAPP) products in skuList. On success, the result
        // replaces SkuResultList for supprimerPub to use.
        val skuDetailParams = SkuDetailsParams.newBuilder()
        with(skuDetailParams){
            setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        }
        billingClient.querySkuDetailsAsync(skuDetailParams.build()){
            billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                //charger le liste d'achat
                SkuResultList = skuDetailsList
            }
        }
    }

    /**
     * Only completed purchases go on. Pending or unspecified states return early, and listener
     * calls for them after the state changes reach this method again.
     */
    fun handlePurchase(purchase: Purchase){
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        // Consuming the purchase by its token lets the same product be bought again. Ads are
        // removed only after the consume call reports OK.
        val consumeParams = ConsumeParams.newBuilder()
        with(consumeParams){
            setPurchaseToken(purchase.purchaseToken)
        }
        billingClient.consumeAsync(consumeParams.build()){ billingResult,
                                                           s ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                //supprimer les pubs
                gérerInfo.achatSupprimerPub()
            }
        }
    }

    fun pagePièces(button: View) {
        //ouvrir la page achat de pièces
        startActivity(Intent(this@pagePrincipal, achatPieces::class.java))
    }

    fun trouverCoffre(button: View) {
        //ouvrir la page de réalité augmentée
        startActivity(Intent(this@pagePrincipal, RealiteAugmente::class.java))
    }

    /**
     * Returns to MainActivity and closes this page, like buttonDeconnexion but without signing out
     * of Firebase.
     */
    fun pageConnexion(){
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
