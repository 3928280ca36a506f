/*
 * Shows a ranking of the players in one personal hunt, read once from Firebase Realtime Database
 * under chasseTresorPerso, then the hunt code, then JoueurPrésent. onCreate takes the hunt code
 * from the launching intent and calls chargement. chargement reads each player's niveau, keeps
 * listeJoueur sorted from highest to lowest, and then calls chargerTableau to attach a fresh
 * adapter. The inner adapter reads listeJoueur directly, so the list must be filled before the
 * adapter is set. actualiserListe empties the list and repeats the load.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class classementChassePerso : AppCompatActivity() {

    lateinit var auth : FirebaseAuth
    var database: FirebaseDatabase? = null

    /**
     * The hunt code is used as the child key under chasseTresorPerso. It stays empty when the
     * activity starts without extras, and then nothing is loaded.
     */
    var codeChasse : String=""

    /**
     * One ranking row: the player's key in the database and the niveau read for that player.
     */
    data class creationJoueur(val joueur: String, val  score: Int)

    /**
     * chargement appends to this list and the adapter reads it by position. A load never clears
     * it, so each reload must empty it first or old rows would repeat.
     */
    var listeJoueur =ArrayList<creationJoueur>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classement_chasse_perso)

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()

        val bundleCode = intent.extras
        if (bundleCode != null) {
            // When the extra is absent, getString gives null and toString turns it into the
            // literal text null.
            codeChasse=bundleCode.getString("codeChasse").toString()
            chargement()
        }
    }

    fun chargement(){

        // Reads the JoueurPrésent subtree once. Each child key is a player name, and its niveau
        // child holds the score.
        database!!.reference.child("chasseTresorPerso").child(codeChasse)
                .child("JoueurPrésent").addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onDataChange(snapshot: DataSnapshot) {
                        for (postSnapshot in snapshot.children){

                            val nomJoueur = postSnapshot.key!!.toString()

                            if(postSnapshot.exists()){
                                // niveau is converted through its string form, so a missing niveau
                                // or one that is not a whole number throws here.
                                var scoreJoueur = postSnapshot.child("niveau").value.toString().toInt()

                                listeJoueur.add(creationJoueur(nomJoueur,scoreJoueur))

                                // Sorts descending, so position 0 holds the highest niveau.
                                // sortByDescending is stable, so equal scores keep their read
                                // order.
                                if(listeJoueur.size>1){listeJoueur.sortByDescending { it.score }}

                            }
                        }

                        // Runs once after every child has been added, so the adapter is built only
                        // over the complete, sorted list.
                        chargerTableau()
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }

                })

    }

    /**
     * Bound as a click handler, so it takes the clicked View. Clearing first stops the new read
     * from appending to the previous rows.
     */
    fun actualiserListe(button: View){
        listeJoueur.clear()
        chargement()
    }

    /**
     * Sets a new adapter and layout manager on every load, so the list always reflects the current
     * contents of listeJoueur.
     */
    fun chargerTableau(){

        findViewById<RecyclerView>(R.id.recyclerViewJoueurClassement).adapter =
                recyclerAdapterClassement()
        findViewById<RecyclerView>(R.id.recyclerViewJoueurClassement).layoutManager =
                LinearLayoutManager(this)

    }

    inner class recyclerAdapterClassement :
            RecyclerView.Adapter<recyclerAdapterClassement.recyclerViewHolderClassement>() {
        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): recyclerViewHolderClassement {
            return recyclerViewHolderClassement(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.cellule_creer,
                            parent,
                            false
                    )
            )
        }

        override fun onBindViewHolder(holder: recyclerViewHolderClassement, position: Int) {
            val joueurClassement = listeJoueur[position]

            // Position 0 gets the ordinal 1er. Other positions use position+1 with ème, so
            // position 2 shows 3ème.
            if (position == 0){
                holder.titre.text = "1er : ${joueurClassement.joueur}, à l'énigme ${joueurClassement.score}"
            }else{
                holder.titre.text = "${position+1}ème : ${joueurClassement.joueur}, à l'énigme ${joueurClassement.score}"
            }
        }

        override fun getItemCount(): Int {
            return listeJoueur.size
        }

        inner class recyclerViewHolderClassement(rootView: View) :
                RecyclerView.ViewHolder(rootView) {
            val titre: TextView = rootView.findViewById(R.id.textCellule)
        }
    }
}
