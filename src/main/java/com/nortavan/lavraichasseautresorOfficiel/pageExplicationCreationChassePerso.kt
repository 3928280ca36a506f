/*
 * Runs the screen that manages one of the signed-in user's personal treasure hunts in Firebase
 * Realtime Database. onCreate takes the hunt code from the intent extras and starts
 * chargerCodeEnigme, whose ten separate one-shot reads each add a riddle line to tableauEnigme and
 * rebuild the list. A parallel read of the user's codeChasseComunnaute node fills partage and
 * codeChasseCommunauté. partagerLVCAT and supprimerChasse later depend on those two fields. The
 * methods taking a View parameter are button handlers that confirm through dialogs, write to the
 * database, or open other screens carrying codeChasse.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The activity owns all state in its fields, and every Firebase callback writes to those fields
 * directly. That is why the order in which reads arrive decides what the handlers see.
 */
class pageExplicationCreationChassePerso : AppCompatActivity() {

    /**
     * Nullable but assigned in onCreate before any read; every later use dereferences it with !!.
     */
    var database: FirebaseDatabase? = null
    lateinit var auth: FirebaseAuth

    /**
     * True once the user's node holds a community code, and false when that node is absent.
     * partagerLVCAT uses it to choose between stopping and starting a share.
     */
    var partage = false
    /**
     * Hunt key used as a path segment in every database read and write, and passed to other
     * screens. It stays "" when the activity starts without extras.
     */
    var codeChasse = ""
    /**
     * Name of the public copy under chasseLibreAcces. It stays "" while the hunt is not shared or
     * before the read returns, which is what supprimerChasse checks.
     */
    var codeChasseCommunauté = ""
    /**
     * Display lines for the riddle codes, filled in the order the async reads complete, not by
     * riddle number. Its size drives the five-riddle rule in partagerLVCAT.
     */
    var tableauEnigme = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth =FirebaseAuth.getInstance()
        database =FirebaseDatabase.getInstance()
        setContentView(R.layout.activity_page_explication_creation_chasse_perso)

        val bundle = intent.extras
        if (bundle != null) {
            // getString gives null for a missing key and toString turns that into the text "null".
            // The check below uses this to fall back to the "créationChasse" extra. If both keys
            // are missing, codeChasse ends up as "null".
            codeChasse = bundle.getString("chasseModifSelect").toString()
            if (codeChasse == "null"){
                codeChasse = bundle.getString("créationChasse").toString()
            }
            findViewById<TextView>(R.id.codeChasseText).text = "Votre chasse: " + codeChasse
            // Runs only when extras exist. Without them the list stays empty.
            chargerCodeEnigme()
        }

        val currentUser = auth.currentUser
        // One-shot read of users/uid/codeChassePerso/codeChasse/codeChasseComunnaute. It needs a
        // signed-in user, because uid!! throws when currentUser is null.
        database?.reference!!.child("users").child(currentUser?.uid!!).child("codeChassePerso").child(codeChasse).child("codeChasseComunnaute").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    // The stored value is kept as text. It is shown to the user and later used as
                    // the key to remove under chasseLibreAcces.
                    codeChasseCommunauté = snapshot.value.toString()
                    if ( codeChasseCommunauté != null){
                        partage = true
                        findViewById<Button>(R.id.partageLVCATButton).text = "Arrêter le partage avec LVCAT?"
                        findViewById<TextView>(R.id.nomDuPartage).text = "La chasse est partagée avec la communauté! Nom: "+codeChasseCommunauté
                    }
                }else{
                    // An absent node means the hunt is not shared, so the button and label are
                    // reset to the sharing offer.
                    partage = false
                    findViewById<Button>(R.id.partageLVCATButton).text = "Partager avec la communauté LVCAT?"
                    findViewById<TextView>(R.id.nomDuPartage).text = ""
                }
            }
            // Read errors are ignored, so partage and the labels keep whatever they held before.
            override fun onCancelled(error: DatabaseError) {

            }
        })

        // Loads a banner ad into the layout's AdView. It is independent of the hunt data.
        val adview =findViewById<AdView>(R.id.adView4)
        var adRequest = AdRequest.Builder().build()
        adview.loadAd(adRequest)
    }

    /**
     * Issues ten independent reads of chasseTresorPerso/codeChasse/codeEnigmeN/codeEnigmeN for N
     * from 1 to 10. Riddles that do not exist are skipped, so the list ends with between zero and
     * ten lines.
     */
    fun chargerCodeEnigme() {

        // Example: if only riddles 1, 2 and 5 exist, three callbacks each add one line and call
        // chargerTableau. That is three rebuilds, leaving tableauEnigme.size at 3 in whatever
        // order the replies came.
        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme1").child("codeEnigme1").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni1 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 1:  "+valueEni1)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        // The same pattern repeats for each number. Only the node name and the label number
        // change.
        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme2").child("codeEnigme2").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni2 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 2:  "+valueEni2)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme3").child("codeEnigme3").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni3 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 3:  "+valueEni3)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme4").child("codeEnigme4").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni4 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 4:  "+valueEni4)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme5").child("codeEnigme5").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni5 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 5:  "+valueEni5)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme6").child("codeEnigme6").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni6 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 6:  "+valueEni6)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme7").child("codeEnigme7").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni7 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 7:  "+valueEni7)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme8").child("codeEnigme8").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni8 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 8:  "+valueEni8)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme9").child("codeEnigme9").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni9 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 9:  "+valueEni9)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })

        // Ten is the highest riddle number read, so any codeEnigme11 node would never be listed.
        database!!.reference.child("chasseTresorPerso").child(codeChasse).child("codeEnigme10").child("codeEnigme10").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    var valueEni10 = snapshot.value.toString()
                    tableauEnigme.add("Code de l'énigme 10:  "+valueEni10)
                    chargerTableau()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })



    }

    /**
     * Installs a fresh adapter and layout manager on each call instead of notifying the old
     * adapter. The adapter reads tableauEnigme live, so each rebuild shows every line added so
     * far.
     */
    fun chargerTableau() {

        findViewById<RecyclerView>(R.id.recyclerViewCodeEnigme).adapter = recyclerAdapterEni()
        findViewById<RecyclerView>(R.id.recyclerViewCodeEnigme).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Declared inner so it can index the activity's tableauEnigme without a copy. Later additions
     * only appear after chargerTableau runs again.
     */
    inner class recyclerAdapterEni : RecyclerView.Adapter<recyclerAdapterEni.recyclerViewHolderEni>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): recyclerViewHolderEni {
            // attachToRoot is false because the RecyclerView attaches the cell itself.
            val myView = LayoutInflater.from(parent.context).inflate(R.layout.cellule_creer,parent,false)
            return recyclerViewHolderEni(myView)
        }

        override fun onBindViewHolder(holder: recyclerViewHolderEni, position: Int) {

            // The position maps straight to tableauEnigme, so rows follow insertion order.
            holder.titre.text = tableauEnigme[position]

        }

        /**
         * Matches the list size at the moment of layout, which can be zero while no read has
         * returned.
         */
        override fun getItemCount(): Int {
            return tableauEnigme.size
        }

        inner class recyclerViewHolderEni(itemView: View):RecyclerView.ViewHolder(itemView){

            /**
             * Looked up once per holder and reused each time the holder is rebound.
             */
            val titre: TextView = itemView.findViewById(R.id.textCellule)

        }

    }

    /**
     * Takes one of three branches. With four or fewer riddle lines it only warns; for example, 4
     * lines satisfies size <= 4 and the warning shows, while 5 passes. If partage is true it asks
     * for confirmation to stop sharing. Otherwise it hands off to the sharing screen.
     */
    fun partagerLVCAT(button: View){

        if (tableauEnigme.size <= 4){
            // Each dialog is built on the UI thread and skipped when the activity is finishing, so
            // no dialog is shown for a closing window.
            runOnUiThread {
                if (!isFinishing){
                    val alertDialog: AlertDialog = AlertDialog.Builder(this).setTitle("ATTENTION!").setMessage("Vôtre chasse contient moins de 5 énigmes, elle ne peux ni vous rapportez de point, ni être partagé avec la communauté LVCAT").setNegativeButton("OK",object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                        }
                    }).show()
                }
            }

        }else {
            if (partage) {

                runOnUiThread{
                    if (!isFinishing) {
                        val alertDialog: AlertDialog = AlertDialog.Builder(this)
                                .setTitle("ATTENTION!")
                                .setMessage("Êtes vous sur de vouloir arrêter de la partager? \n En cliquant sur OUI, votre chasse restera créée, mais ne sera plus visible par la communauté LVCAT")
                                .setNegativeButton("NON", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {

                                    }
                                }).setPositiveButton("Oui", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {

                                        val currentUser = auth.currentUser
                                        // Removes both the user's link and the public entry.
                                        // Neither write is awaited, so the button and label reset
                                        // immediately whatever the outcome.
                                        database!!.reference.child("users").child(currentUser?.uid!!).child("codeChassePerso").child(codeChasse).child("codeChasseComunnaute").removeValue()
                                        database!!.reference.child("chasseLibreAcces").child(codeChasseCommunauté).removeValue()

                                        partage = false
                                        findViewById<Button>(R.id.partageLVCATButton).text = "Partager à la communauté LVCAT?"
                                        findViewById<TextView>(R.id.nomDuPartage).text = ""

                                    }

                                })
                                .show()

                    }
                    }
            }else{
                // Marks the hunt as shared before leaving, then passes codeChasse under
                // "partageLVCAT". The activity finishes, so back navigation skips this page.
                partage = true

                var intent = Intent(this,pagePartageLVCATinfoChasse::class.java)
                intent.putExtra("partageLVCAT", codeChasse)
                startActivity(intent)
                finish()

            }
        }

    }

    /**
     * Asks for confirmation, then on "Oui" records the code under codeDesChassesSupprimer and
     * removes the user's entry, any public copy, and the hunt's own data. It returns to the hunt
     * list without waiting for the writes.
     */
    fun supprimerChasse(button: View){
        runOnUiThread {
            if (!isFinishing){
                val alertDialog: AlertDialog = AlertDialog.Builder(this)
                    .setTitle("ATTENTION!")
                    .setMessage("Êtes vous sur de vouloir supprimer vôtre chasse? ")
                    .setNegativeButton("NON", object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                        }
                    }).setPositiveButton("Oui", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            val currentUser = auth.currentUser
                            database!!.reference.child("codeDesChassesSupprimer").child(codeChasse).setValue(codeChasse)

                            database!!.reference.child("users").child(currentUser?.uid!!).child("codeChassePerso").child(codeChasse).removeValue()
                            // Skipped when codeChasseCommunauté is still "", meaning the hunt is
                            // unshared or the community read has not returned yet.
                            if (codeChasseCommunauté != ""){
                                database!!.reference.child("chasseLibreAcces").child(codeChasseCommunauté).removeValue()
                            }
                            database!!.reference.child("chasseTresorPerso").child(codeChasse).removeValue()

                            retour()

                        }

                    }).show()
            }
        }
    }

    /**
     * Opens chasseAuTresorPerso and finishes this activity, so back navigation cannot reach the
     * page of a deleted hunt.
     */
    fun retour() {
        val intent = Intent(this,chasseAuTresorPerso::class.java)
        startActivity(intent)
        finish()
    }
    /**
     * Passes the hunt under the key "codeChasse". This activity stays on the back stack.
     */
    fun classementJoueurButton(button: View) {

        var intent = Intent(this,classementChassePerso::class.java)
        intent.putExtra("codeChasse", codeChasse)
        startActivity(intent)

    }

    /**
     * Passes the hunt under the key "codeDeChasse" to the creation screen. This activity is kept
     * and is not reloaded here.
     */
    fun modidfierChasse(button: View) {

        var intent = Intent(this,creationChasseAuTresorPerso::class.java)
        intent.putExtra("codeDeChasse",codeChasse)
        startActivity(intent)

    }
}
