/*
 * Lets a signed-in player resume one of their hunts in progress or join a personal hunt by typing
 * its code, then opens chassePersoRejoins with the hunt's code and name. onCreate loads the
 * player's prénom and the keys under their enigmeEnCour node into chasseEnCour, which the inner
 * adapter lists. Tapping a row goes through chasseSelectionne, rejoindreLaChasse and
 * rejoindreChasse, each started from the previous database callback. The typed-code path runs
 * valideButton, which registers the player under the hunt, then pageSuivante. chasseSelect and
 * codeReelChasse carry the tapped hunt between those asynchronous steps.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.ArrayList

class rejoindreChassePerso : AppCompatActivity() {
    lateinit var auth : FirebaseAuth
    var database : FirebaseDatabase? = null
    /**
     * Stays empty until the first users snapshot arrives, and is used as the player's key under
     * JoueurPrésent.
     */
    var prenom : String = ""
    /**
     * Keys of enigmeEnCour in snapshot order; adapter rows index straight into this list, so a
     * removal must be followed by chargerTableau.
     */
    var chasseEnCour : ArrayList<String> = ArrayList()
    var chasseSelect = ""
    /**
     * Text of codeDeLaChasse for chasseSelect; a missing value becomes the string "null".
     */
    var codeReelChasse = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        setContentView(R.layout.activity_rejoindre_chasse_perso)

        val user = auth.currentUser
        val ref = database?.reference!!
        // This listener stays registered, so prenom follows any later change to the user's node.
        ref.child("users").child(user?.uid!!).addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                prenom = snapshot.child("prénom").value.toString()
            }


            override fun onCancelled(error: DatabaseError) {}
        })

        //Récupération de la liste des chasses en cours
        ref.child("users").child(user?.uid!!).child("enigmeEnCour").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if(dataSnapshot.exists()){
                    dataSnapshot.children.forEach { snapshot ->
                        chasseEnCour.add(snapshot.key!!)
                    }
                    // Only reached when the node exists; with no hunts in progress no adapter is
                    // set and the list stays empty.
                    chargerTableau()
                }

            }
            override fun onCancelled(error: DatabaseError) {
            }
        }
        )
    }
    /**
     * Sets a fresh adapter over chasseEnCour on each call, which is also how the list is redrawn
     * after a row is removed.
     */
    fun chargerTableau(){
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recyclerViewChasseRejoins)
        recyclerView.setAdapter(recyclerAdapter2())
        recyclerView.setLayoutManager(LinearLayoutManager(this))
    }

    /**
     * Reads the shared entry named chasseSelect to fetch its real code before leaving the screen.
     */
    fun rejoindreLaChasse(){
        database?.reference!!.child("chasseLibreAcces").child(chasseSelect)
            .addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    codeReelChasse = dataSnapshot.child("codeDeLaChasse").value.toString()
                    // A missing code reads back as the text "null" from toString on a null value,
                    // so that case stops here and nothing opens.
                    if(codeReelChasse != "null"){
                        rejoindreChasse()}
                }
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    fun rejoindreChasse(){
        // The next screen receives the hunt's code and name, as pageSuivante does for a typed code.
        val intent = Intent(this, chassePersoRejoins::class.java)
        intent.putExtra("codeDeChasse",codeReelChasse)
        intent.putExtra("nomChasse",chasseSelect)
        startActivity(intent)
        finish()
    }

    /**
     * Reads the typed code, checks it against the keys of chasseTresorPerso, registers the player
     * under that hunt and then hands over to pageSuivante.
     */
    fun valideButton(button: View) {
        // Permet de vérifier que le code entré ne dépasse pas 9 caractères
        var text = findViewById<EditText>(R.id.codeJeu).text
        if(text.length > 9){
            while (text.length>9){
                text=text.drop(1) as Editable
                findViewById<EditText>(R.id.codeJeu).setText(text)
            }
        }


        // The whole chasseTresorPerso node is read once, only to test whether the code is one of
        // its keys.
        val ref = database?.reference!!
        // récupération de la liste de toutes les chasses
        ref.child("chasseTresorPerso").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // si le joueur à remplis le code d'une chasse, il rejoint la chasse
                // Un code n'est jamais vide et ne contient aucun caractère interdit dans une clé
                if (findViewById<EditText>(R.id.codeJeu).text.isNotEmpty() && !caractèresInterditsDansUneClé.containsMatchIn(findViewById<EditText>(R.id.codeJeu).text) && snapshot.hasChild(findViewById<EditText>(R.id.codeJeu).text.toString())) {
                    ref.child("chasseTresorPerso").child(findViewById<EditText>(R.id.codeJeu).text.toString()).child("JoueurPrésent")
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                // The player is added with niveau 0 only if their prénom is not
                                // yet a key, so rejoining keeps the level already reached.
                                if (!snapshot.hasChild(prenom)) {
                                    ref.child("chasseTresorPerso")
                                        .child(findViewById<EditText>(R.id.codeJeu).text.toString()).child("JoueurPrésent")
                                        .child(prenom).child("niveau").setValue(0)

                                }
                                // passage a la page  suivante
                                pageSuivante()
                            }
                            override fun onCancelled(error: DatabaseError) {}
                        })

                }

            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }


    fun pageSuivante() {
        val code = findViewById<EditText>(R.id.codeJeu).text.toString()
        // The hunt goes on under the name it was shared with, which also lists it among the hunts
        // in progress, or under its code when not shared.
        database?.reference!!.child("chasseLibreAcces").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Example: code "ABC" with a shared entry "Pirates" whose codeDeLaChasse is "ABC"
                // gives nomChasse "Pirates" and writes enigmeEnCour/Pirates = "Pirates"; with no
                // match, nomChasse stays "ABC".
                var nomChasse = code
                // Every matching entry is written to enigmeEnCour, and the last match in snapshot
                // order gives the name passed on.
                dataSnapshot.children.forEach { chasse ->
                    if (chasse.child("codeDeLaChasse").value.toString() == code) {
                        nomChasse = chasse.key!!
                        database?.reference!!.child("users").child(auth.currentUser?.uid!!).child("enigmeEnCour").child(nomChasse).setValue(nomChasse)
                    }
                }
                // The intent is built inside the callback, so the screen only changes once the
                // shared list has been read.
                val intent = Intent(this@rejoindreChassePerso, chassePersoRejoins::class.java)
                intent.putExtra("codeDeChasse",code)
                intent.putExtra("nomChasse",nomChasse)
                startActivity(intent)
                finish()
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /**
     * Lists chasseEnCour and turns a tap on a row into chasseSelectionne with that row's index.
     */
    inner class recyclerAdapter2 : RecyclerView.Adapter<recyclerAdapter2.recyclerViewHolder3>(){
        inner class recyclerViewHolder3(rootView: View) :
            RecyclerView.ViewHolder(rootView), View.OnClickListener {
            val titre = rootView.findViewById<TextView>(R.id.textCellule)
            init {
                rootView.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                // The position at click time, which is also the index into chasseEnCour.
                val maPosition = absoluteAdapterPosition
                chasseSelectionne(maPosition)
            }

        }
        /**
         * Stores the tapped hunt in chasseSelect, then checks whether it is still listed under
         * chasseLibreAcces before joining it or offering to drop it.
         */
        fun chasseSelectionne(index: Int) {
            chasseSelect=chasseEnCour.get(index)
            database?.reference!!.child("chasseLibreAcces").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // The hunt is looked up by its name as a key; only an existing entry continues
                    // to rejoindreLaChasse, which reads the same node again for its code.
                    if (dataSnapshot.child(chasseSelect).exists()){
                        rejoindreLaChasse()
                    }
                    else{
                        runOnUiThread {

                            // The dialog is only shown while the activity is not finishing.
                            if (!this@rejoindreChassePerso.isFinishing) {
                                AlertDialog.Builder(this@rejoindreChassePerso)
                                    .setTitle("La chasse n'éxiste plus!")
                                    .setMessage("La chasse sélectionnée, n'éxiste plus \n Voulez-vous la supprimer?")
                                    .setNegativeButton("La garder") { dialog, which -> /*Nothing*/ }
                                    .setPositiveButton("Supprimer") { dialog, which ->
                                        val user: FirebaseUser? = auth.currentUser
                                        // Removes the hunt from the user's enigmeEnCour in the
                                        // database, so it will not be listed on the next load.
                                        database?.reference!!.child("users").child(user?.uid!!).child("enigmeEnCour").child(chasseSelect).removeValue()
                                        // Removes the same index that was tapped, then rebuilds
                                        // the adapter so rows line up with the list again.
                                        chasseEnCour.removeAt(index)
                                        chargerTableau()
                                    }
                                    .show()
                            }
                        }
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                }
            })
        }
        /**
         * Each row uses the cellule_creer layout, whose textCellule shows the hunt name.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): recyclerViewHolder3 {
            val itemView =LayoutInflater.from(parent.context)
                .inflate(R.layout.cellule_creer, parent, false)
            return recyclerViewHolder3(itemView)
        }
        override fun onBindViewHolder(holder2: recyclerViewHolder3, position: Int) {
            val itemliste = chasseEnCour.get(position)
            holder2.titre.setText(itemliste)
        }

        override fun getItemCount(): Int {
            return chasseEnCour.size
        }
    }
}
