/*
 * Sells coin packs through Google Play Billing and shows the player's coin count. onCreate builds
 * and connects a billing client, and a successful setup queries seven in-app products into
 * SkuResultList. A RecyclerView built three seconds later, or rebuilt by a button, lists those
 * products. Tapping a row launches the purchase flow and stores the row's coin count in
 * nombrePièceAcheter. Each successful purchase is consumed, and that stored count is passed to
 * gérerInfo.achatPièce. Separately, the coin label rereads gérerInfo every two seconds.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class achatPieces : AppCompatActivity() {

    lateinit var auth: FirebaseAuth
    var skuList = arrayListOf("achat_piece1","achat_piece2","achat_piece3","achat_piece4","achat_piece5","achat_piece6","achat_piece7")
    var database: FirebaseDatabase? =null
    var databaseReference: DatabaseReference? =null
    /**
     * Written when a row is tapped and read when a consume succeeds, so it holds the count of the
     * most recently tapped row.
     */
    var nombrePièceAcheter = 0
    /**
     * Stays null until the product query returns OK; the adapter reads it on every bind and click.
     */
    private var SkuResultList: List<SkuDetails>? = null
    private lateinit var billingClient: BillingClient
    var choixAchat = ""
    var pièceJoueur =0
    private lateinit var gérerInfo: gererInfoJoueur


    /**
     * Purchases are handled only when the response is OK and the list is non-null; any other
     * response code is ignored here.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)

                }
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achat_pieces)
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        // The connection is asynchronous, so products are queried only from this callback once
        // setup reports OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {


            }
        })

        gérerInfo = gererInfoJoueur(this)

        actualiserPièces()


        // If SkuResultList is still null after three seconds, getItemCount returns 0 and the table
        // stays empty until actualiser rebuilds it.
        Handler().postDelayed({

            actualiserTableau()
        },3000)


        }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // On any non-OK result SkuResultList keeps its previous value.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                SkuResultList = skuDetailsList
            }
        }

    }

    fun actualiserTableau(){
        findViewById<RecyclerView>(R.id.tableauAchatPièces).adapter = recyclerAdapter5()
        findViewById<RecyclerView>(R.id.tableauAchatPièces).layoutManager = LinearLayoutManager(this)
    }



    inner class recyclerAdapter5 : RecyclerView.Adapter<recyclerAdapter5.recyclerViewHolder5>() {

        inner class recyclerViewHolder5(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
            val titre: TextView = rootView.findViewById(R.id.textPieces)
            val prix: TextView = rootView.findViewById(R.id.textPrix)

            init {
                rootView.setOnClickListener (this)

            }

            override fun onClick(v: View?) {

                // The holder's position indexes SkuResultList directly, so rows appear in the
                // order the query returned them.
                achatSelectionne(absoluteAdapterPosition)

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): recyclerViewHolder5 {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cellule_achat_pieces, parent, false)

            return recyclerViewHolder5(view)

        }

        override fun onBindViewHolder(holder5: recyclerViewHolder5, position: Int) {
            // Binding only happens for positions below getItemCount, which is non-zero only when
            // the list is non-null.
            val skuDetail = SkuResultList!![position]

            // The product description is expected to be the coin count, for example "100" shown as
            // "100 pièces".
            holder5.titre.text = skuDetail?.description + " pièces"
            holder5.prix.text = skuDetail?.price

        }

        override fun getItemCount(): Int {
            return SkuResultList?.size ?: 0
        }

        fun achatSelectionne(adapterPosition: Int){
            val skuDetail = SkuResultList?.get(adapterPosition)

            if (skuDetail != null) {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build()
                billingClient.launchBillingFlow(this@achatPieces, billingFlowParams).responseCode
                // The description is parsed as the coin count, for example "100" becomes 100. Text
                // that is not a plain integer throws NumberFormatException. The value is set right
                // after launching the flow, before any purchase result arrives.
                nombrePièceAcheter = Integer.parseInt(SkuResultList!![adapterPosition].description)

                System.out.print(nombrePièceAcheter)

            }
        }

    }

    /**
     * Consuming a purchase makes the product buyable again, and coins are credited only after the
     * consume reports OK.
     */
    fun handlePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        val listener = ConsumeResponseListener { billingResult, outToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                gérerInfo.achatPièce(nombrePièceAcheter)
            }
        }

        billingClient.consumeAsync(consumeParams, listener)
    }

    /**
     * Rebuilds the table like actualiserTableau, but takes a View so a layout button can call it.
     */
    fun actualiser(button: View){
        findViewById<RecyclerView>(R.id.tableauAchatPièces).adapter = recyclerAdapter5()
        findViewById<RecyclerView>(R.id.tableauAchatPièces).layoutManager = LinearLayoutManager(this)

    }

    /**
     * A stored value of 0 shows the "no coins yet" text. The method then reposts itself, so each
     * call starts a refresh every two seconds.
     */
    fun actualiserPièces(){
        pièceJoueur = gérerInfo.readInt("pièceJoueur")
        if(pièceJoueur == 0){
            findViewById<TextView>(R.id.nombrePièceAchatText).text = "Vous n'avez pas encore de pièce!"
        }else{
            findViewById<TextView>(R.id.nombrePièceAchatText).text = "Vous avez $pièceJoueur pièces"
        }
        // rafraîchit le nombre de pièces toutes les 2 secondes
        Handler().postDelayed({
            actualiserPièces()
        },2000)

    }




    /**
     * finish() removes this screen, so going back does not return to the shop.
     */
    fun allezPageCadeaux(button: View){
        startActivity(Intent(this, pageCadeaux::class.java))
        finish()
    }


}
