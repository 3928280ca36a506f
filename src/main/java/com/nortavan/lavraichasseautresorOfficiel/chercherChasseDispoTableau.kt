/*
 * Lists the hunt names stored under "chasseLibreAcces" in the Firebase Realtime Database, lets the
 * user filter them with a search field, and on a tap decides whether to open the hunt's info
 * screen. At start, two one-shot reads run in parallel: one fills the displayed list and its
 * unfiltered copy, and the other collects the codes and community names of the hunts this user
 * created. A click stores the selected name in shared state and reads the user's "enigmeTerminer"
 * node. chasseDejaFaite then compares the stored value and the created names to choose between
 * launching infoChasseCellule and showing one of two refusal dialogs.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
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

class chercherChasseDispoTableau: AppCompatActivity() {
    var database: FirebaseDatabase? = null
    /**
     * Names shown by the adapter; the search listener rebuilds this list from listeChasseDispo2,
     * which keeps every loaded name.
     */
    var listeChasseDispo = ArrayList<String>()
    var listeChasseDispo2 = ArrayList<String>()
    var chasseSelectionné = ""
    /**
     * Raw value read from enigmeTerminer for the selected hunt and converted with toString, so an
     * absent child gives the text "null" rather than a match.
     */
    var chasseTerminer = ""
    /**
     * Gets one entry per created hunt from nested listeners that finish after the outer read, so a
     * click that arrives earlier sees fewer names.
     */
    var chasseCreerNom = ArrayList<String>()
    var chasseCreerCode = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chercher_chasse_dispo_tableau)
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        val currentUser: FirebaseUser? = auth.currentUser
        val referenceChasseCreer = database?.reference!!
        // Each child key is a hunt name; once they are read, a fresh adapter is attached so the
        // list shows them.
        referenceChasseCreer.child("chasseLibreAcces").addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                for (ds in snapshot.children) {
                    listeChasseDispo.add(ds.key!!)
                }
                //On duplique la liste de chasse normal pour filtrer le contenu de la recherche a partir de listeChasseDispo
                listeChasseDispo2.addAll(listeChasseDispo)
                chargerTableau()
            }

            override fun onCancelled(error: DatabaseError) {}

        })
        // The non-null assertion on uid throws if no user is signed in when the screen opens.
        val referenceChasseCreer2 = referenceChasseCreer.child("users").child(currentUser?.uid!!).child("codeChassePerso")
        referenceChasseCreer2.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                for (ds in snapshot.children){
                    chasseCreerCode.add(ds.key!!)
                    // A second read per child fetches its "codeChasseComunnaute" value, which is
                    // the name chasseDejaFaite compares against the selection.
                    referenceChasseCreer2.child(ds.key!!).addListenerForSingleValueEvent(object : ValueEventListener{
                        override fun onDataChange(snapshot2: DataSnapshot) {
                            chasseCreerNom.add(snapshot2.child("codeChasseComunnaute").value.toString())
                        }

                        override fun onCancelled(error: DatabaseError) {}
                    })
                }
                // Reattaches the adapter, although the nested name reads above may still be
                // pending at this point.
                chargerTableau()
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        val codePostalChercher: SearchView = findViewById(R.id.codePostalChercher)
        codePostalChercher.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(p0: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Keeps names that contain the typed text, case-sensitively: typing "Ly" keeps
                // "Lyon" but not "lyon". Clearing the field restores the full copy.
                if (newText!!.isNotEmpty()){
                    listeChasseDispo.clear()
                    for(element in listeChasseDispo2){
                        if (element.contains(newText)){
                            listeChasseDispo.add(element)
                        }
                        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                    }
                }
                else{
                    listeChasseDispo.clear()
                    listeChasseDispo.addAll(listeChasseDispo2)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                }
                return true}
        })
    }
    fun chargerTableau() {
        // Replaces the adapter each time, so a call from either load callback redisplays the
        // current listeChasseDispo.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    inner class recyclerAdapter : RecyclerView.Adapter<recyclerAdapter.recyclerViewHolder>() {
        inner class recyclerViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
            val titre: TextView = rootView.findViewById(R.id.textCellule)
            init{
                rootView.setOnClickListener(this)
            }
            override fun onClick(v: View) {
                // Position within the filtered list, which is the list chasseSelectionne indexes.
                val position = absoluteAdapterPosition
                chasseSelectionne(position)
            }
        }
        /**
         * Reads the whole enigmeTerminer node once, looks up the child named after the hunt, then
         * hands the decision to chasseDejaFaite.
         */
        fun chasseSelectionne(index: Int){
            val currentUser: FirebaseUser? = auth.currentUser
            val referenceTerminé = database?.reference!!
            // The clicked row's hunt; binding other rows leaves this selection as it is.
            chasseSelectionné = listeChasseDispo[index]
            val uDatabase = referenceTerminé.child("users").child(currentUser?.uid!!)
            uDatabase.child("enigmeTerminer").addListenerForSingleValueEvent(object: ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    chasseTerminer = snapshot.child(chasseSelectionné).value.toString()
                    chasseDejaFaite()
                }
                override fun onCancelled(error: DatabaseError) {}

            })
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): recyclerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cellule_creer, parent, false)
            return recyclerViewHolder(view)
        }
        override fun onBindViewHolder(holder: recyclerViewHolder, position: Int) {
            val chasseSelectionné = listeChasseDispo[position]
            holder.titre.text = chasseSelectionné
        }
        override fun getItemCount(): Int {
            return listeChasseDispo.size
        }
    }
    fun infoCellule(){
        // Passes the selected name to infoChasseCellule as the "nomChasse" extra.
        val intent = Intent(this, infoChasseCellule::class.java)
        intent.putExtra("nomChasse", chasseSelectionné)
        startActivity(intent)
    }
    fun chasseDejaFaite(){
        // Example: selecting "Lyon" with stored value "Lyon" shows the finished dialog. With
        // stored value "null" and "Lyon" among the created names, the creator dialog appears. Any
        // other case opens the info screen.
        if (chasseTerminer != chasseSelectionné && !chasseCreerNom.contains(chasseSelectionné)) {
            infoCellule()
        }
        else if (chasseTerminer == chasseSelectionné){
            // The isFinishing check keeps a dialog from being shown on an activity that is
            // closing, which would have no window to attach to.
            runOnUiThread{
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("Impossible de rejoindre cette chasse!")
                        .setMessage("Vous avez déjà fait cette chasse, et vous l'avez terminée. Choisissez une autre chasse, ou crée en une!")
                        .setPositiveButton("OK!"){ _, _ -> }
                        .show()
                    }
            }
        }
        else{
            runOnUiThread{
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("Impossible de rejoindre vôtre chasse!")
                        .setMessage("Vous avez crée cette chasse, impossible d'y participer")
                        .setPositiveButton("OK!") { _, _ -> }
                        .show()
                }
            }
        }
    }
}
