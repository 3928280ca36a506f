/*
 * Runs a player through a custom treasure hunt stored in Firebase, one puzzle at a time. onCreate
 * reads the player's first name, then chargerSuite gets the creator's name and any saved level,
 * and chargementFinal counts the puzzles and shows the current one. valider checks each typed
 * code, moves enigmeResolu forward and saves it under the player's name. When the last puzzle is
 * passed, chasseterminer swaps the screen to its finished state and moves the hunt from the
 * in-progress list to the finished list.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class chassePersoRejoins : AppCompatActivity() {

    /**
     * Replaced by the intent extras when there are any; a missing extra key becomes the string
     * "null", because toString is called on a null String.
     */
    var codeEnigme = "BE2jLB8C"
    var nomDeChasse = "brt"
    var nomJoueur = "bob"
    /**
     * Index of the current puzzle into enigmeChoix and codeChoix, and also the level saved in
     * Firebase; it must stay in 0..9 wherever it indexes those ten-element lists.
     */
    var enigmeResolu = 0
    /**
     * Number of puzzles found so far by nombreEnigme; it is shown in the counter and gates the
     * donPièce call in chasseterminer.
     */
    var monNombre = 0
    var comptageChargement = 0
    private lateinit var gérerInfo:gererInfoJoueur
    var codeAttendu = ""
    var urlPhoto = ""
    var nomDuCreateur = ""
    /**
     * Both lists are indexed in parallel, so puzzle N's text key and code key share index N-1.
     */
    var enigmeChoix = arrayListOf("enigme1","enigme2","enigme3","enigme4","enigme5","enigme6","enigme7","enigme8","enigme9","enigme10")
    var codeChoix = arrayListOf("codeEnigme1","codeEnigme2","codeEnigme3","codeEnigme4","codeEnigme5","codeEnigme6","codeEnigme7","codeEnigme8","codeEnigme9","codeEnigme10")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chasse_perso_rejoins)
        gérerInfo = gererInfoJoueur(this)

        // Bouton pour noté la chasse
        val buttonNoterChasse = findViewById<Button>(R.id.buttonNoterChasse)
        // Kept hidden until chasseterminer shows it.
        buttonNoterChasse.visibility = View.GONE

        // Authentification utilisateur + base données firebase (partagées au niveau du package)
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        val user = auth.currentUser

        // The !! on uid throws if no user is signed in; a cancelled read leaves nomJoueur at its
        // default and never starts chargerSuite.
        database?.reference!!.child("users").child(user?.uid!!)
            .addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    nomJoueur = snapshot.child("prénom").value.toString() // nom du joueur
                    chargerSuite() // la progression se lit sous ce nom
                }
                override fun onCancelled(error: DatabaseError) {}
            })

        // Récupère les valeur des autre activité
        val extras = intent.extras
        // The extras are read after the name listener is registered; chargerSuite relies on
        // codeEnigme already holding the extra when that callback runs.
        if (extras != null) {
            codeEnigme = extras.getString("codeDeChasse").toString()
            nomDeChasse = extras.getString("nomChasse").toString()
        }
    }

    fun chargerSuite(){
        val ref = database?.reference!!
        // The value is read from a child with the same key inside the PrenomCréateur node, so the
        // path ends in PrenomCréateur twice.
        ref.child("chasseTresorPerso").child(codeEnigme)
            .child("PrenomCréateur").addListenerForSingleValueEvent(object:
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    nomDuCreateur = snapshot.child("PrenomCréateur").value.toString() // nom du créateur
                    val textCréateur = findViewById<TextView>(R.id.nomCreateur)
                    textCréateur.text = "Créateur: $nomDuCreateur"

                    // Reprend le niveau atteint par le joueur s'il a déjà commencé la chasse
                    ref.child("chasseTresorPerso").child(codeEnigme)
                        .child("JoueurPrésent").child(nomJoueur).addListenerForSingleValueEvent(object:
                            ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                // A player with no entry under JoueurPrésent starts at 0; toInt
                                // throws if the stored niveau is not numeric.
                                if(snapshot.exists()){
                                    enigmeResolu = snapshot.child("niveau").value.toString().toInt()

                                    if (comptageChargement==0){
                                        comptageChargement = 1 }
                                }
                                // Called whether or not a saved level exists, so loading goes on
                                // for new players too.
                                chargementFinal()
                            }

                            override fun onCancelled(error: DatabaseError) {}
                        })
                }
                override fun onCancelled(error: DatabaseError) {

                }
            })
    }

    fun chargementFinal(){
        // Counting starts from the current puzzle key, and each further step queries
        // enigmeChoix[monNombre]; from a fresh start with three puzzles it reads enigme1, enigme2
        // and enigme3, stops at the missing enigme4, and shows "Énigme 1 / 3".
        nombreEnigme(enigmeChoix[enigmeResolu])
        chargerEnigme(enigmeChoix[enigmeResolu])
    }

    // Bouton pour confirmer le code
    fun valider(button: View) {
        // rentre le code dans une variable
        val codeJoueur = findViewById<EditText>(R.id.codeDeEnigme).text.toString().trimEnd()

        val ref = database?.reference!!
        ref.child("chasseTresorPerso").child(codeEnigme)
            .child(codeChoix[enigmeResolu]).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing code node reads as the string "null".
                    codeAttendu = snapshot.child(codeChoix[enigmeResolu]).value.toString() // récupère le code
                    if (codeJoueur == codeAttendu) {
                        enigmeResolu ++
                        val textNombreEnigme = findViewById<TextView>(R.id.nombreEnigmeText)
                        // Example: solving puzzle 1 of 3 moves enigmeResolu from 0 to 1 and shows
                        // "Enigme 2 / 3".
                        textNombreEnigme.text= "Enigme "+(enigmeResolu+1)+" / "+ monNombre
                        // The new level is saved only while another slot is left; after the tenth
                        // code the hunt ends directly, without saving level 10.
                        if(enigmeChoix.size>enigmeResolu) {
                            chargerEnigme(enigmeChoix[enigmeResolu])
                            findViewById<EditText>(R.id.codeDeEnigme).text= Editable.Factory.getInstance().newEditable("")
                            ref.child("chasseTresorPerso").child(codeEnigme)
                                .child("JoueurPrésent").child(nomJoueur).child("niveau").setValue(enigmeResolu)
                        }else{
                            chasseterminer()
                        }
                    } else {
                        val textIndication = findViewById<TextView>(R.id.textIndication)
                        // The wrong code is echoed back and the field is cleared, while
                        // enigmeResolu stays the same.
                        textIndication.text = "Le code ''" + codeJoueur + "'' est incorrect, réessayez"
                        findViewById<EditText>(R.id.codeDeEnigme).text= Editable.Factory.getInstance().newEditable("")
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    fun chargerEnigme(enigme:String){
        val textIndication = findViewById<TextView>(R.id.textIndication)
        textIndication.text = ""
        database?.reference!!.child("chasseTresorPerso").child(codeEnigme)
            .child(enigme).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val textNomChasse = findViewById<TextView>(R.id.enigmeText)
                    // A missing puzzle node gives the text "null", which marks the end of a hunt
                    // with fewer than ten puzzles.
                    textNomChasse.text = snapshot.child(enigme).value.toString()
                    if(textNomChasse.text == "null"){
                        textNomChasse.text = "Chasse terminé!! Vous avez fini! Bien joué!!"
                        chasseterminer()
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                }
            })
        database?.reference!!.child("chasseTresorPerso").child(codeEnigme).child("Photo").addListenerForSingleValueEvent(object :  ValueEventListener {                                                     // CODE ICI POUR PARTIE PHOTO
            override fun onDataChange(snapshot: DataSnapshot) {
                // The photo key uses enigmeResolu rather than the enigme argument; every call
                // shown passes enigmeChoix[enigmeResolu], so both point to the same puzzle number.
                urlPhoto = snapshot.child("PhotoEnigme"+(enigmeResolu+1)).getValue().toString()
                chargerImageUrl()
            }
            override fun onCancelled(error: DatabaseError) { }
        })
    }

    /**
     * Reached either from chargerEnigme, when the next puzzle is missing, or from valider, after
     * the tenth code.
     */
    fun chasseterminer(){
        val ref = database?.reference!!
        val user = auth.currentUser
        val NoterChasse = findViewById<Button>(R.id.buttonNoterChasse)
        NoterChasse.visibility=View.VISIBLE
        val buttonValidé = findViewById<Button>(R.id.validéButton)
        buttonValidé.visibility=View.GONE
        val editTextCode = findViewById<EditText>(R.id.codeDeEnigme)
        editTextCode.visibility=View.GONE
        val imageEnigme = findViewById<ImageView>(R.id.imageViewChassePerso)
        imageEnigme.visibility=View.GONE
        val nomChasse = findViewById<TextView>(R.id.nombreEnigmeText)
        nomChasse.visibility=View.GONE
        val editTextIndication = findViewById<TextView>(R.id.textIndication)
        editTextIndication.visibility=View.GONE
        val textCréateur = findViewById<TextView>(R.id.nomCreateur)
        textCréateur.text = ""
        // The entry is moved, keyed by the hunt name rather than its code, from enigmeEnCour to
        // enigmeTerminer.
        ref.child("users").child(user?.uid!!).child("enigmeEnCour").child(nomDeChasse).removeValue()     // Supprimer la chasse en cours du joueur
        ref.child("users").child(user?.uid!!).child("enigmeTerminer").child(nomDeChasse).setValue(nomDeChasse)

        // Only hunts counted at five or more puzzles lead to the donPièce call with the creator's
        // name.
        if(monNombre>=5) {
            gérerInfo.donPièce(nomDuCreateur, 800, 500,800, 500)
        }
    }

    fun chargerImageUrl(){
        // The comparison is with the string "null" because a missing PhotoEnigme key is turned
        // into that text.
        if (urlPhoto != "null"){
            findViewById<ImageView>(R.id.imageViewChassePerso).visibility = View.VISIBLE
            Glide.with(this)   // CODE ICI POUR PARTIE PHOTO
                .load(urlPhoto)
                .into(findViewById<ImageView>(R.id.imageViewChassePerso))
        }else{
            findViewById<ImageView>(R.id.imageViewChassePerso).visibility = View.GONE
        }
    }

    // Compte les énigmes de la chasse en les parcourant une à une
    fun nombreEnigme(enigme:String){
        database?.reference!!.child("chasseTresorPerso").child(codeEnigme)
            .child(enigme).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // The recursion stops at the first missing puzzle or once ten have been
                    // counted, so monNombre never goes past 10.
                    if(snapshot.hasChild(enigme)){
                        monNombre++
                        val textNombreEnigme = findViewById<TextView>(R.id.nombreEnigmeText)
                        textNombreEnigme.text= "Énigme "+(enigmeResolu+1)+" / "+ monNombre
                        if(monNombre<10) {
                            nombreEnigme(enigmeChoix[monNombre])
                        }
                    }
                }
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    /**
     * Passes the hunt and creator names so the rating screen knows which hunt it is rating.
     */
    fun NoterChasse(button: View) {
        val intentApresChoix = Intent(this, pageNoterLaChasse::class.java)
        intentApresChoix.putExtra("nomChasse", nomDeChasse)
        intentApresChoix.putExtra("nomCreateur",nomDuCreateur)
        startActivity(intentApresChoix)
    }

    fun signalerChasse(button: View) {
        // Only the hunt name is passed to the report screen.
        val intentApresChoix = Intent(this, signalerChasse::class.java)
        intentApresChoix.putExtra("nomChasse", nomDeChasse)
        startActivity(intentApresChoix)
    }
}
