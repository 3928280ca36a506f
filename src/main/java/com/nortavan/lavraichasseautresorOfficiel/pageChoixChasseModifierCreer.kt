/*
 * Lists the hunts the signed-in player has created and decides whether they may create another.
 * onCreate hides the create button and then starts two one-shot Firebase reads under users/<uid>.
 * One read collects the keys of codeChassePerso into chasseCreerPerso. The other reads points and
 * grade, calls chasseVSgrade to set the button and message, and then fills the RecyclerView.
 * Tapping a row stores its key in codeChasse and opens pageExplicationCreationChassePerso. The
 * create button opens creationChasseAuTresorPerso and closes this page.
 */
package com.nortavan.lavraichasseautresorOfficiel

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

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class pageChoixChasseModifierCreer : AppCompatActivity() {
    var database : FirebaseDatabase? = null
    var gradeJoueur : Int = 0
    var pointJoueur : Int = 0
    /**
     * Keys of the player's created hunts. The same list backs the RecyclerView rows and the count
     * that chasseVSgrade compares with the grade limit.
     */
    var chasseCreerPerso = ArrayList<String>()
    /**
     * Key of the row last tapped, passed on as the extra "chasseModifSelect".
     */
    var codeChasse = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_choix_chasse_modifier_creer)
        val buttonCréer = findViewById<Button>(R.id.buttonCreerNewChasse)
        // The button starts hidden and only chasseVSgrade can show it. If the user node is
        // missing, or a read is cancelled, it stays hidden.
        buttonCréer.visibility = View.GONE

        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        val user = auth.currentUser
        val reference = database?.reference!!
        // The !! means there must be a signed-in user, otherwise this throws. Only the child keys
        // are kept and their values are ignored.
        reference.child("users").child(user?.uid!!).child("codeChassePerso").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (couple in dataSnapshot.children){
                        chasseCreerPerso.add(couple.key!!)
                    }
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
            reference.child("users").child(user?.uid!!).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Both "points" and "grade" must hold integer text. A missing child gives
                        // "null", which makes toInt throw.
                        pointJoueur = dataSnapshot.child("points").value.toString().toInt()
                        gradeJoueur = dataSnapshot.child("grade").value.toString().toInt()
                        chasseVSgrade()
                    }
                    // Called outside the exists check, so the list is still built when the user
                    // node is absent.
                    chargerTableau()
                }
                override fun onCancelled(databaseError: DatabaseError) {
                }
            })



    }

    fun chargerTableau(){
        val recyclerViewCréa = findViewById<RecyclerView>(R.id.recyclerViewChasseCreer)
        // A fresh adapter reads chasseCreerPerso at bind time, so rows reflect the list as it
        // stands when the views are bound.
        recyclerViewCréa.adapter = recyclerAdapterCrea()
        recyclerViewCréa.layoutManager = LinearLayoutManager(this)
    }

    fun infoCellule(){
        val intentInfo = Intent(this, pageExplicationCreationChassePerso::class.java)
        intentInfo.putExtra("chasseModifSelect", codeChasse)
        startActivity(intentInfo)
    }

    // Shows the create button only while the number of created hunts stays within the grade's limit
    fun chasseVSgrade() {
        val buttonCréa = findViewById<Button>(R.id.buttonCreerNewChasse)
        // Each grade band allows the button while the hunt count is at or below a cap. For
        // example, grade 3 with 4 hunts gives 4 <= 4, so the button is visible; with 5 hunts it is
        // hidden. Grade 0 with 2 hunts is visible, and after a third is created it is hidden.
        if (gradeJoueur == 0 || gradeJoueur == 1){
            if (chasseCreerPerso.size <= 2){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if (gradeJoueur == 2 || gradeJoueur == 3){
            if (chasseCreerPerso.size <= 4){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 4 <= gradeJoueur && gradeJoueur < 10){
            if (chasseCreerPerso.size <= 6){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 10 <= gradeJoueur && gradeJoueur < 16){
            if (chasseCreerPerso.size <= 10){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 16 <= gradeJoueur && gradeJoueur < 21){
            if (chasseCreerPerso.size <= 12){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 21 <= gradeJoueur && gradeJoueur < 51){
            if (chasseCreerPerso.size <= 15){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 51 <= gradeJoueur && gradeJoueur < 61){
            if (chasseCreerPerso.size <= 20){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if ( 61 <= gradeJoueur && gradeJoueur < 101){
            if (chasseCreerPerso.size <= 30){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        } else if (101 <= gradeJoueur && gradeJoueur < 10001){
            if (chasseCreerPerso.size <= 200){
                buttonCréa.visibility = View.VISIBLE
            }else{
                buttonCréa.visibility = View.GONE
            }
        }

        // The message follows the final visibility rather than the branch. Any grade that leaves
        // the button hidden, including an unmatched one, shows the limit-reached text.
        if (buttonCréa.visibility != View.VISIBLE){
            val textViewInfoCréa = findViewById<TextView>(R.id.textViewCreerChasse)
            textViewInfoCréa.text = "Vous avez atteint la limite possible avec vôtre grade. Supprimez une chasse, ou gagnez des points pour en créer des nouvelles!"
        }else{
            val textViewInfoCréa = findViewById<TextView>(R.id.textViewCreerChasse)
            textViewInfoCréa.text = "Sélectionnez la chasse que vous voulez modifiez, ou créez en une nouvelle en cliquant sur créer une chasse"
        }

    }

    fun creerChasseButton(button : View){
        startActivity(Intent(this, creationChasseAuTresorPerso::class.java))
        // Finishing means a new load of this page is needed to see the new hunt counted.
        finish()
    }

    /**
     * Inner class, so it reads the activity's chasseCreerPerso and codeChasse directly instead of
     * holding its own copy.
     */
    inner class recyclerAdapterCrea : RecyclerView.Adapter<recyclerAdapterCrea.recyclerViewHolderCrea>() {

        inner class recyclerViewHolderCrea(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
            val titre = rootView.findViewById<TextView>(R.id.textCellule)
            init {   rootView.setOnClickListener(this) }
            /**
             * The holder's adapter position is used as an index into chasseCreerPerso, the same
             * list the rows were bound from.
             */
            override fun onClick(v: View) {   chasseSelectionne(absoluteAdapterPosition) }
        }

        override fun getItemCount(): Int {
            return chasseCreerPerso.size
        }

        override fun onBindViewHolder(holder: recyclerViewHolderCrea, position: Int) {
            val titre = chasseCreerPerso[position]
            holder.titre.text = titre
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): recyclerViewHolderCrea {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cellule_creer, parent, false)
            return recyclerViewHolderCrea(view)
        }

        fun chasseSelectionne(index: Int) {
            // The key is stored on the activity before infoCellule runs, because infoCellule reads
            // codeChasse to build the intent.
            codeChasse = chasseCreerPerso[index]
            infoCellule()
        }
    }

}
