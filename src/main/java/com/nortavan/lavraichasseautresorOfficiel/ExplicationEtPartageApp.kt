/*
 * Shows a scrollable help screen built around one TextView, textInfo, and offers a plain-text
 * share of an invitation message. onCreate sets the scrolling behaviour and the welcome text. Each
 * text handler then replaces the whole text with a different French explanation rather than
 * appending to it. All handlers take a View, the signature Android's XML onClick binding expects.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Keeps no state of its own; what the user sees depends only on which handler ran last.
 */
class ExplicationEtPartageApp : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explication_et_partage_app)

        // ScrollingMovementMethod lets the TextView scroll its own content, which the long texts
        // set by the handlers below need when they exceed the view's height.
        findViewById<TextView>(R.id.textInfo).movementMethod=ScrollingMovementMethod()

        // Welcome text; because onCreate runs again whenever the activity is recreated, the screen
        // falls back to this text then, whatever handler ran before.
        findViewById<TextView>(R.id.textInfo).text="Bienvenue dans la vraie chasse au trésor (LVCAT)! \n" +
                " \n Cette application vous offre l'occasion de partager de bons moments entre amis ou en famille." +
                " \n Vous pouvez créer vôtre propre chasse ou en rejoindre d'autres en cours. " +
                "\n Les possibilités sont variées et je vous invite à parcourir les pages suivantes pour en apprendre d'avantage sur toutes " +
                "les fonctions de l'appli."

    }

    /**
     * Replaces the text with the description of the main hunt; the button argument is not read and
     * only satisfies the onClick signature.
     */
    fun textInfoLVCAT(button: View){
        findViewById<TextView>(R.id.textInfo).text="C'est ici que la chasse la plus importante débutera. " +
                " \n Elle aura lieu un jour, une heure et à un endroit précis." +
                " Elle sera annoncée une semaine avant son début, et il suffira de vous connecter " +
                "régulièrement pour en être informé. \n \n Elle sera dotée d'un prix, remis à celui ou celle qui réussira à finir la chasse le premier. "

    }

    /**
     * Same pattern as textInfoLVCAT, for the section about the hardest riddles.
     */
    fun textEnigmeImpossible(button: View){
        findViewById<TextView>(R.id.textInfo).text="Vous trouverez ici les énigmes les plus compliquées à résoudre. Vous n'êtes " +
                "pas obligé de les résoudre mais elles vous donnent des pièces supplémentaires. Le premier à résoudre toutes les énigmes " +
                "gagnera un prix. \n \n Aucune aide n'est accordée pour les résoudre, il faudra faire travailler vos méninges et avoir les nerfs solides."
    }

    /**
     * Longest text, covering creating, modifying, sharing and joining a hunt; the scrolling set in
     * onCreate is what makes its end reachable.
     */
    fun textCreer(button: View){
        findViewById<TextView>(R.id.textInfo).text="Créer ou rejoindre une chasse \n" +
                " \n" +
                " Trois fonctions dans cette rubrique: \n" +
                " - créer la chasse \n" +
                " - modifier la chasse \n" +
                " - partager la chasse \n" +
                " \n" +
                " En cliquant sur ''je crée ma chasse'', le ou les codes de votre (vos) chasse(s) en cours apparaîtront en premier. Selon votre grade vous pourrez " +
                "créer plusieurs chasses. " +
                "Cliquez sur ''créer une chasse'' pour en ajouter une. Entrez votre pseudo et validez. Ce pseudo " +
                "sera visible par les participants. Vous pourrez alors définir vos énigmes (jusqu'à 10). \n" +
                " Un code est généré automatiquement pour chaque énigme. Gardez le code généré si vous voulez créer une chasse en extérieur, sinon " +
                "effacez-le avant de rentrer votre réponse à l'énigme. \n" +
                " Une fois toutes les énigmes validées (une minimum, 10 max), enregistrez votre chasse. Celle-ci reçoit un code automatiquement " +
                "et apparaîtra dans la rubrique ''je crée ma chasse''. \n" +
                " Pour modifier une chasse, il suffit de cliquer sur son code dans le menu ''je crée ma chasse'', puis sur ''modifier la chasse'' et d'apporter les modifications voulues. N'oubliez pas de valider et d'enregistrer " +
                "les modifications. \n" +
                " \n" +
                " Vous pouvez maintenant partager votre chasse. \n" +
                " Toujours dans le menu ''je crée ma chasse'', cliquez sur un code de chasse, puis sur ''partagez le code avec vos amis''. Il vous suffit de choisir le moyen de la partager (mail, message, etc...), et les " +
                "personnes avec qui vous voulez la partager. \n" +
                " Vous pouvez aussi la partager avec tous les membres inscrits sur LVCAT en cliquant sur ''partager avec la communauté LVCAT''. \n Vous devez alors donner quelques détails " +
                "sur celle-ci: distance, moyens de locomotion, code postal... \n" +
                " \n" +
                " Pour rejoindre une chasse, rendez-vous dans l'espace rejoindre une chasse, muni du code que vous avez reçu pour cette chasse. \n" +
                " Vous pouvez aussi voir les chasses en cours et y participer."
    }

    /**
     * Builds an implicit ACTION_SEND intent and wraps it in a chooser, so the user picks the
     * sending app each time instead of a remembered default.
     */
    fun partageApp(button: View){

        val intentPartage = Intent()
        intentPartage.action = Intent.ACTION_SEND
        intentPartage.putExtra(Intent.EXTRA_TEXT, "Rejoins le jeu du moment, ''La vraie chasse au Trésor''!")
        // The text/plain type matches the EXTRA_TEXT payload, so apps that accept plain text are
        // the ones offered.
        intentPartage.type = "text/plain"
        startActivity(Intent.createChooser(intentPartage, "Envoyer par:"))
    }



}
