/*
 * Keeps a player's profile (first name, grade, points, coins, level label, ad flag) in a private
 * SharedPreferences file and mirrors it to a Firebase Realtime Database node under users/<uid>.
 * infoJoueur clears the local keys, loads the remote node once, and writes each value back
 * locally. It then computes the progress step and fetches rewards earned from created hunts. The
 * add methods read the local value, change it, store it, and push the whole profile with
 * sauvegarderInfoJoueur, so SharedPreferences carries the state between calls and the remote copy
 * follows it. Points become grades in conversionPointEnGrade, which then refreshes the level label
 * and the progress step, while purchases and creator rewards add entries under paiement and
 * JoueurInscrit/prénom/<name>/pointObtenuChasse.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * The activity is used only to open the preferences file. The public fields hold the last values
 * read or written, but after infoJoueur they are filled only once the asynchronous callback has
 * run.
 */
class gererInfoJoueur(activity: AppCompatActivity) {
    private val sharedPreferencesFileName = "com.example.lavraichasseautresor"//chemin du fichier de sauvegarde
    private val sharedPreference = activity.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE)
    var prénomJoueur = ""
    var gradeJoueur = 0
    /**
     * Number of fifths of the next grade's cost already reached, from 0 to 4, or 5 when the grade
     * lies outside every band. It is stored under the key "gradeSup".
     */
    var gradeUp = 0
    var pointJoueur = 0
    var pieceJoueur = 0
    /**
     * Totals credited to this player as a hunt creator, filled by récupérerPointChasseCreer. They
     * keep their previous value when the remote child is absent.
     */
    var pieceGagnerChasse = 0
    var pointGagnerChasse = 0
    var niveauJoueur = ""
    var pubAccepter = true

    /**
     * Captured once when the instance is built, not at each call, so every payment or donation
     * entry written through one instance carries the same text. Month names follow the default
     * locale.
     */
    val current = LocalDateTime.now()
    val formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy à HH:mm:ss:SS")
    val formatted = current.format(formatter)


    /**
     * Removes seven local keys first, so any read made before the callback runs returns the
     * defaults (0, "" or true). Requires a signed-in user: the uid is forced non-null.
     */
    fun infoJoueur(){
        initSauvegarde("prénomJoueur")
        initSauvegarde("gradeJoueur")
        initSauvegarde("pointJoueur")
        initSauvegarde("pièceJoueur")
        initSauvegarde("niveauJoueur")
        initSauvegarde("pubAccepter")
        initSauvegarde("gradeSup")


        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        val user = auth.currentUser
        val databaseUser = database?.reference!!.child("users").child(user?.uid!!)

        databaseUser.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                // The string template turns a missing child into "null", which toInt rejects with
                // NumberFormatException. For the ad flag, toBoolean turns "null" into false.
                prénomJoueur = "${dataSnapshot.child("prénom").value}"
                pieceJoueur = "${dataSnapshot.child("pièces").value}".toInt()
                gradeJoueur = "${dataSnapshot.child("grade").value}".toInt()
                pointJoueur = "${dataSnapshot.child("points").value}".toInt()
                niveauJoueur = "${dataSnapshot.child("niveau").value}"
                pubAccepter = "${dataSnapshot.child("pubAccepter").value}".toBoolean()

                saveString("prénomJoueur", prénomJoueur)
                saveInt("gradeJoueur", gradeJoueur)
                saveInt("pointJoueur", pointJoueur)
                saveInt("pièceJoueur", pieceJoueur)
                saveString("niveauJoueur", niveauJoueur)
                saveBoolean("pubAccepter",pubAccepter)
                // gradeSup reads the values just saved above. récupérerPointChasseCreer keys its
                // lookup on prénomJoueur, so it must run after the first name is set.
                gradeSup()
                récupérerPointChasseCreer()
            }

            // On a read error nothing is stored, so the keys cleared above keep returning their
            // defaults.
            override fun onCancelled(dataSnapshot: DatabaseError) {}
        })
    }

    /**
     * Reloads every field from the preferences before writing, so the local store is the source of
     * the pushed values. The first name is not written back. Relies on auth having been assigned,
     * as infoJoueur does.
     */
    fun sauvegarderInfoJoueur(){
        database = FirebaseDatabase.getInstance()
        val databaseRef = database?.reference!!
        val user = auth.currentUser

        prénomJoueur = readString("prénomJoueur")
        pieceJoueur = readInt("pièceJoueur")
        gradeJoueur = readInt("gradeJoueur")
        pointJoueur = readInt("pointJoueur")
        niveauJoueur = readString("niveauJoueur")
        pubAccepter = readBoolean("pubAccepter")

        //sauvegarder les pièces du joueur
        databaseRef.child("users").child(user?.uid!!).child("pièces").setValue(pieceJoueur)

        //sauvegarder les points du joueur
        databaseRef.child("users").child(user?.uid!!).child("points").setValue(pointJoueur)

        //sauvegarder le grade du joueur
        databaseRef.child("users").child(user?.uid!!).child("grade").setValue(gradeJoueur)

        //sauvegarder si le joueur a une pub
        databaseRef.child("users").child(user?.uid!!).child("pubAccepter").setValue(pubAccepter)

        //sauvegarder le niveau du joueur
        databaseRef.child("users").child(user?.uid!!).child("niveau").setValue(niveauJoueur)
    }

    /**
     * A negative amount subtracts, since there is no bound check. Example: 40 stored, gain 10
     * gives 50, which is saved and then pushed with the rest of the profile.
     */
    fun ajoutPièceJoueur(pieceGagner:Int){
        pieceJoueur = readInt("pièceJoueur")
        pieceJoueur += pieceGagner
        // Writes to standard output with no trailing newline.
        print("$prénomJoueur, $gradeJoueur, $pointJoueur, $pieceJoueur, $niveauJoueur, $pubAccepter")
        saveInt("pièceJoueur",pieceJoueur)
        sauvegarderInfoJoueur()
    }

    /**
     * Conversion runs before the push, so the remote copy receives the converted grade. Example:
     * grade 2 with 450 stored, gain 100 gives 550, which becomes grade 3 with 50 points left.
     */
    fun ajoutPointJoueur(pointGagner:Int){
        pointJoueur = readInt("pointJoueur")
        pointJoueur += pointGagner
        print("$prénomJoueur, $gradeJoueur, $pointJoueur, $pieceJoueur, $niveauJoueur, $pubAccepter")
        saveInt("pointJoueur",pointJoueur)
        conversionPointEnGrade()
        sauvegarderInfoJoueur()
    }

    /**
     * niveauDuJoueur also calls sauvegarderInfoJoueur, so the profile is pushed twice by this
     * method.
     */
    fun ajoutGradeJoueur(gradeGagner:Int){
        gradeJoueur = readInt("gradeJoueur")
        gradeJoueur += gradeGagner
        print("$prénomJoueur, $gradeJoueur, $pointJoueur, $pieceJoueur, $niveauJoueur, $pubAccepter")
        saveInt("gradeJoueur",gradeJoueur)
        niveauDuJoueur()
        sauvegarderInfoJoueur()
    }

    /**
     * Uses auth and database without assigning them, so a method that sets both must have run
     * first. The payment note sits at a fixed key, so a later purchase replaces it.
     */
    fun achatSupprimerPub(){
        val user = auth.currentUser
        val databaseRef = database?.reference!!

        saveBoolean("pubAccepter",false)

        databaseRef.child("users").child(user?.uid!!).child("pubAccepter").setValue(false)

        databaseRef.child("users").child(user?.uid!!).child("paiement").child("supprimerPub").setValue("$formatted + paiement pub supprimer")

    }

    /**
     * Example: 120 coins stored, buying 50 saves 170 and records "Achat de 50 pièces, 120 avant
     * achat". The count before purchase is kept in the text.
     */
    fun achatPièce(nombrePieceAcheter:Int){
        val user = auth.currentUser
        val databaseRef = database?.reference!!

        val pieceAvantAchat = readInt("pièceJoueur")
        pieceJoueur = pieceAvantAchat + nombrePieceAcheter
        saveInt("pièceJoueur",pieceJoueur)

        //sauvegarde dans la bdd
        databaseRef.child("users").child(user?.uid!!).child("pièces").setValue(pieceJoueur)

        // The key combines "Le " with the timestamp from construction time.
        databaseRef.child("users").child(user?.uid!!).child("paiement").child("achatPièces").child("Le $formatted").setValue("Achat de $nombrePieceAcheter pièces, $pieceAvantAchat avant achat")

    }

    /**
     * Each branch moves one grade up at the cost for its band and then recurses. The recursion
     * re-reads the stored values, so conversion continues until the points no longer cover the
     * current band's cost. Costs per grade are 500 for grades 0–3, 1000 for 4–10, 1500 for 11–19,
     * 2000 for 20–29, 3000 for 30–49, 5000 for 50–69, 6000 for 70–79, 10000 for 80–99 and 15000
     * from 100.
     */
    fun conversionPointEnGrade(){
        gradeJoueur = readInt("gradeJoueur")
        pointJoueur = readInt("pointJoueur")

        //convertir les points en grades
        if (gradeJoueur >= 100 && pointJoueur>= 15000){
            gradeJoueur += 1
            pointJoueur -= 15000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            // Saving before recursing matters because the inner call starts from the preferences,
            // not from these fields.
            conversionPointEnGrade()
        }

        if (gradeJoueur in 80..99 && pointJoueur>= 10000){
            gradeJoueur += 1
            pointJoueur -= 10000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 70..79 && pointJoueur>= 6000){
            gradeJoueur += 1
            pointJoueur -= 6000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 50..69 && pointJoueur>= 5000){
            gradeJoueur += 1
            pointJoueur -= 5000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 30..49 && pointJoueur>= 3000){
            gradeJoueur += 1
            pointJoueur -= 3000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 20..29 && pointJoueur>= 2000){
            gradeJoueur += 1
            pointJoueur -= 2000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 11..19 && pointJoueur>= 1500){
            gradeJoueur += 1
            pointJoueur -= 1500
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        if (gradeJoueur in 4..10 && pointJoueur>= 1000){
            gradeJoueur += 1
            pointJoueur -= 1000
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
        }

        // Trace: grade 3 with 1700 points enters here, giving grade 4 and 1200 points. The
        // recursion then takes the 4–10 branch, giving grade 5 and 200 points, and finally stops.
        if (gradeJoueur in 0..3 && pointJoueur>= 500){
            gradeJoueur += 1
            pointJoueur -= 500
            saveInt("pointJoueur",pointJoueur)
            saveInt("gradeJoueur",gradeJoueur)
            conversionPointEnGrade()
            // Only this branch returns. Every other frame falls through to niveauDuJoueur and
            // gradeSup, so these can run several times in one call, each time reading the same
            // stored values.
            return
        }
        niveauDuJoueur()
        gradeSup()
    }

    /**
     * Splits each band's grade cost into five equal slices and sets gradeUp to the number of whole
     * slices the stored points reach. The bands match conversionPointEnGrade. Points at or above
     * the full cost match no case, so gradeUp keeps its previous value.
     */
    fun gradeSup(){
        val points = readInt("pointJoueur")
        gradeJoueur = readInt("gradeJoueur")


        //afficher le prochain cran d'étoile
        if (gradeJoueur in 0..3 ) {
            if (points < 100) {
                gradeUp = 0
            }
            if (points in 100..199) {
                gradeUp = 1
            }
            if (points in 200..299) {
                gradeUp = 2
            }
            if (points in 300..399) {
                gradeUp = 3
            }
            if (points in 400..499) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 4..10) {
            if (points < 200) {
                gradeUp = 0
            }
            if (points in 200..399) {
                gradeUp = 1
            }
            if (points in 400..599) {
                gradeUp = 2
            }
            if (points in 600..799) {
                gradeUp = 3
            }
            if (points in 800..999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 11..19) {
            // Example: grade 12 falls in the 1500-point band with slices of 300, so 950 points
            // gives 3.
            if (points < 300) {
                gradeUp = 0
            }
            if (points in 300..599) {
                gradeUp = 1
            }
            if (points in 600..899) {
                gradeUp = 2
            }
            if (points in 900..1199) {
                gradeUp = 3
            }
            if (points in 1200..1499) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 20..29) {
            if (points < 400) {
                gradeUp = 0
            }
            if (points in 400..799) {
                gradeUp = 1
            }
            if (points in 800..1199) {
                gradeUp = 2
            }
            if (points in 1200..1599) {
                gradeUp = 3
            }
            if (points in 1600..1999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 30..49) {
            if (points < 600) {
                gradeUp = 0
            }
            if (points in 600..1199) {
                gradeUp = 1
            }
            if (points in 1200..1799) {
                gradeUp = 2
            }
            if (points in 1800..2399) {
                gradeUp = 3
            }
            if (points in 2400..2999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 50..69) {
            if (points < 1000) {
                gradeUp = 0
            }
            if (points in 1000..1999) {
                gradeUp = 1
            }
            if (points in 2000..2999) {
                gradeUp = 2
            }
            if (points in 3000..3999) {
                gradeUp = 3
            }
            if (points in 4000..4999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 70..79) {
            if (points < 1200) {
                gradeUp = 0
            }
            if (points in 1200..2399) {
                gradeUp = 1
            }
            if (points in 2400..3599) {
                gradeUp = 2
            }
            if (points in 3600..4799) {
                gradeUp = 3
            }
            if (points in 4800..5999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 80..99) {
            if (points < 2000) {
                gradeUp = 0
            }
            if (points in 2000..3999) {
                gradeUp = 1
            }
            if (points in 4000..5999) {
                gradeUp = 2
            }
            if (points in 6000..7999) {
                gradeUp = 3
            }
            if (points in 8000..9999) {
                gradeUp = 4
            }
        } else if (gradeJoueur in 100..9999999) {
            if (points < 3000) {
                gradeUp = 0
            }
            if (points in 3000..5999) {
                gradeUp = 1
            }
            if (points in 6000..8999) {
                gradeUp = 2
            }
            if (points in 9000..11999) {
                gradeUp = 3
            }
            if (points in 12000..14999) {
                gradeUp = 4
            }
        }else{
            gradeUp = 5
        }
        saveInt("gradeSup",gradeUp)
    }

    /**
     * Every branch overwrites the level read from the preferences. The level bands differ from the
     * cost bands, for instance 4–8 versus 4–10.
     */
    fun niveauDuJoueur(){
        niveauJoueur = readString("niveauJoueur")
        gradeJoueur = readInt("gradeJoueur")
        //les différents niveaux du joueur en fonction du grade
        if (gradeJoueur in 0..3){
            niveauJoueur = "Chasseur Débutant"
        }else if (gradeJoueur in 4..8){
            niveauJoueur = "Apprenti Chasseur"
        }else if (gradeJoueur in 9..14){
            niveauJoueur = "Chasseur"
        }else if (gradeJoueur in 15..19){
            niveauJoueur = "Chasseur Motivé"
        }else if (gradeJoueur in 20..29){
            niveauJoueur = "Chasseur Averti"
        }else if (gradeJoueur in 30..49){
            niveauJoueur = "Chasseur Expérimenté"
        }else if (gradeJoueur in 50..69){
            niveauJoueur = "Chasseur Confirmé"
        }else if (gradeJoueur in 70..79){
            niveauJoueur = "Chasseur Professionnel"
        }else if (gradeJoueur in 80..99){
            niveauJoueur = "Fou de chasse"
        }else if (gradeJoueur in 100..1000000){
            niveauJoueur = "Dieu de la chasse"
        }else{
            niveauJoueur = "Chasseur Débutant"
        }

        // The label is pushed along with the rest of the profile through sauvegarderInfoJoueur.
        saveString("niveauJoueur",niveauJoueur)
        sauvegarderInfoJoueur()
    }

    /**
     * Credits a hunt creator, found by first name, and then the current player. It makes one read
     * of the creator's totals and writes the sums back. Example: 300 points stored with a gain of
     * 20 writes 320.
     */
    fun donPièce(nomCréateur:String,pointGagnerCréateur:Int,piècesGagnerCréateur:Int,pointGagnerJoueur:Int,pièceGagnerJoueur:Int){
        //mettre des pièces au créateur de chasse
        database = FirebaseDatabase.getInstance()
        val databaseUser = database?.reference!!
        val user = auth.currentUser

        databaseUser.child("JoueurInscrit").child("prénom").child(nomCréateur).child("pointObtenuChasse").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                //une valeur absente compte pour 0
                val pointCréateur = "${dataSnapshot.child("points").value ?: 0}".toInt()
                //sauvegarde dans la bdd
                databaseUser.child("JoueurInscrit").child("prénom").child(nomCréateur).child("pointObtenuChasse").child("points").setValue(pointCréateur + pointGagnerCréateur)

                // A missing coin total counts as 0, the same as for points.
                val pieceCréateur = "${dataSnapshot.child("pièces").value ?: 0}".toInt()

                //sauvegarde dans la bdd
                databaseUser.child("JoueurInscrit").child("prénom").child(nomCréateur).child("pointObtenuChasse").child("pièces").setValue(pieceCréateur + piècesGagnerCréateur)

                // Adds a log entry keyed by the coin count and timestamp, holding the donor's uid.
                databaseUser.child("JoueurInscrit").child("prénom").child(nomCréateur).child("pointObtenuChasse").child("$piècesGagnerCréateur pièces $formatted").setValue(user?.uid!!)

                // The player's own rewards are applied only after the creator's read succeeds. On
                // cancellation neither side is credited.
                ajoutPointJoueur(pointGagnerJoueur)
                ajoutPièceJoueur(pièceGagnerJoueur)
            }

            override fun onCancelled(dataSnapshot: DatabaseError) {}
        })
    }


    /**
     * Looks up the node keyed by prénomJoueur, so this must run after the first name is known, as
     * it does in infoJoueur.
     */
    fun récupérerPointChasseCreer(){
        database = FirebaseDatabase.getInstance()
        val databaseUser = database?.reference!!

        databaseUser.child("JoueurInscrit").child("prénom").child(prénomJoueur).child("pointObtenuChasse").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                //si la valeur existe
                if (dataSnapshot.child("points").exists()){
                    val pointJoueurGagner = "${dataSnapshot.child("points").value}".toInt()
                    pointGagnerChasse = pointJoueurGagner
                }
                //si la valeur existe
                if (dataSnapshot.child("pièces").exists()){

                    val pieceJoueurGagner = "${dataSnapshot.child("pièces").value}".toInt()
                    pieceGagnerChasse = pieceJoueurGagner
                }

                // Saves even when both children are absent, storing the current field values (0 on
                // a fresh instance).
                saveInt("pointGagnerChasse",pointGagnerChasse)
                saveInt("pièceGagnerChasse",pieceGagnerChasse)
            }

            override fun onCancelled(dataSnapshot: DatabaseError) {}
        })
    }

    /**
     * Removes only the two totals. The per-donation log entries under the same node remain.
     */
    fun supprimerPointChasseCreer(){
        database = FirebaseDatabase.getInstance()
        val databaseUser = database?.reference!!

        databaseUser.child("JoueurInscrit").child("prénom").child(prénomJoueur).child("pointObtenuChasse").child("points").removeValue()
        databaseUser.child("JoueurInscrit").child("prénom").child(prénomJoueur).child("pointObtenuChasse").child("pièces").removeValue()
    }

    //>Initialisation de la récupération des données
    fun initSauvegarde(keyName: String){
        // After removal, reads fall back to the defaults given in the read helpers. apply writes
        // to disk in the background, but the next read in memory already sees the change.
        sharedPreference?.edit()?.remove(keyName)?.apply()
    }

    //>save data<

    //pour sauvegarder des String
    fun saveString(keyName: String, value:String){
        // The editor is forced non-null, and apply commits asynchronously.
        sharedPreference?.edit()?.putString(keyName,value)!!.apply()
    }

    //pour sauvegarder des int
    fun saveInt(keyName: String, value:Int){
        sharedPreference?.edit()?.putInt(keyName,value)!!.apply()
    }

    //pour sauvegarder des booléean
    fun saveBoolean(keyName: String, value:Boolean){
        sharedPreference?.edit()?.putBoolean(keyName,value)!!.apply()
    }


    //>read data<

    //pour lire des String
    fun readString(keyName: String):String{
        // A missing key reads as an empty string.
        return sharedPreference?.getString(keyName,"").toString()
    }

    //pour lire des int
    fun readInt(keyName: String):Int{
        // A missing key reads as 0, so a cleared grade, point or coin count starts from zero.
        return sharedPreference?.getInt(keyName,0)!!
    }

    //pour lire des booléean
    fun readBoolean(keyName: String):Boolean{
        // A missing key reads as true, so a cleared ad flag counts as ads accepted.
        return sharedPreference?.getBoolean(keyName,true)!!
    }



}
