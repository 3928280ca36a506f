package com.nortavan.lavraichasseautresorOfficiel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import org.robolectric.Shadows.shadowOf

import java.time.Duration

// Runs what the main looper holds now: database answers, task results, posted work.
fun attendre() = shadowOf(Looper.getMainLooper()).idle()

// Lets the main looper's clock run, for the app's delayed work (Handler.postDelayed, timers).
fun patienter(secondes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondes))

fun racine(): com.google.firebase.database.DatabaseReference = FirebaseDatabase.getInstance().reference

// Writes a value as an administrator does, at a slash-separated path.
fun ecrire(chemin: String, valeur: Any?) = racine().child(chemin).setValue(valeur)

// Reads a value through a one-time listener, as the app does.
fun lire(chemin: String): Any? {
    var valeur: Any? = null
    racine().child(chemin).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
        override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { valeur = snapshot.value }
        override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
    })
    attendre()
    return valeur
}

// Creates a signed-in account with the profile that pageInscription writes; returns its uid.
fun joueurConnecte(prenom: String, points: Int = 0, grade: Int = 0, pieces: Int = 0): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("$prenom@mail.example", "motdepasse")
    val uid = FirebaseAuth.getInstance().currentUser!!.uid
    ecrire("users/$uid/prénom", prenom)
    ecrire("users/$uid/points", points)
    ecrire("users/$uid/grade", grade)
    ecrire("users/$uid/pièces", pieces)
    ecrire("users/$uid/niveau", "Chasseur Débutant")
    ecrire("users/$uid/pubAccepter", true)
    ecrire("JoueurInscrit/prénom/$prenom/IdJoueur", uid)
    attendre()
    return uid
}

fun Activity.vues(): List<View> {
    val toutes = ArrayList<View>()
    fun parcourir(vue: View) {
        toutes.add(vue)
        if (vue is ViewGroup) for (i in 0 until vue.childCount) parcourir(vue.getChildAt(i))
    }
    parcourir(window.decorView)
    return toutes
}

// Clicks the visible control that shows this text, so its layout's android:onClick runs.
fun Activity.cliquer(texte: String) {
    val vue = vues().single { it is TextView && it.text.toString() == texte && it.isShown }
    check(vue.performClick())
    attendre()
}

fun Activity.texte(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.saisir(id: Int, texte: String) = findViewById<TextView>(id).setText(texte)

fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

// The next activity that this one started, as its class name.
fun Activity.suivante(): String? = shadowOf(this).nextStartedActivity?.component?.className
