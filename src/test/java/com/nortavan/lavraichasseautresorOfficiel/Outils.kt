package com.nortavan.lavraichasseautresorOfficiel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.io.File
import java.time.Duration

// Runs what the main looper holds now: database answers, task results, posted work.
fun attendre() = shadowOf(Looper.getMainLooper()).idle()

// Lets the main looper's clock run, for the app's delayed work (Handler.postDelayed, timers).
fun patienter(secondes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondes))

fun racine(): DatabaseReference = FirebaseDatabase.getInstance().reference

// Writes a value as an administrator does, at a slash-separated path.
fun ecrire(chemin: String, valeur: Any?) = racine().child(chemin).setValue(valeur)

// Reads a value through a one-time listener, as the app does.
fun lire(chemin: String): Any? {
    var valeur: Any? = null
    racine().child(chemin).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { valeur = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    attendre()
    return valeur
}

// Creates a signed-in account, with the shared auth and database that pagePrincipal sets on its
// way (gererInfoJoueur.infoJoueur) and that later screens rely on with the profile that pageInscription writes; returns its uid.
fun joueurConnecte(prenom: String, points: Int = 0, grade: Int = 0, pieces: Int = 0): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("$prenom@mail.example", "motdepasse")
    auth = FirebaseAuth.getInstance()
    database = FirebaseDatabase.getInstance()
    val uid = auth.currentUser!!.uid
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

// Types into a field and presses Enter, as the sign-up form expects.
fun Activity.entrer(id: Int, texte: String) {
    val champ = findViewById<TextView>(id)
    champ.text = texte
    champ.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    champ.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    attendre()
}

fun dialogue(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

// Answers the dialog on screen with one of its buttons (DialogInterface.BUTTON_POSITIVE, ...).
fun repondre(bouton: Int) {
    dialogue().getButton(bouton).performClick()
    attendre()
}

// The rows that a RecyclerView shows, laid out as on a phone's screen.
fun Activity.lignes(id: Int): List<View> {
    val liste = findViewById<RecyclerView>(id)
    liste.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    liste.layout(0, 0, 1080, 4000)
    return (0 until liste.childCount).map { liste.getChildAt(it) }
}

fun Activity.textesDesLignes(id: Int) = lignes(id).map { it.findViewById<TextView>(R.id.textCellule).text.toString() }

// A small image file, as a picker hands over.
fun imageChoisie(nom: String): Uri {
    val fichier = File(RuntimeEnvironment.getApplication().cacheDir, nom)
    fichier.writeBytes(ByteArray(64) { it.toByte() })
    return Uri.fromFile(fichier)
}

// Answers the activity's pending startActivityForResult with the picked image.
fun Activity.renvoyerImage(image: Uri) {
    val demande = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(demande.intent, Activity.RESULT_OK, Intent().setData(image))
}

// Waits for work that other threads hand back to the main looper (Glide decodes off it).
fun attendreQue(condition: () -> Boolean) {
    val fin = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < fin) { "still waiting" }
        Thread.sleep(20)
        attendre()
    }
}
