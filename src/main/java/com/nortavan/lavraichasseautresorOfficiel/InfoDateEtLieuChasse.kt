/*
 * Shows the date, time and place of the main hunt, read from Firebase Realtime Database, and
 * animates a Google map across a fixed list of points while no place is announced. State lives in
 * top-level properties shared across the package. Listeners under ChasseCréateur/Contenu fill
 * them, and the LancerJeu listener reads a stage from 0 to 3 that picks what the screen shows.
 * Stages 0 and 1 start a timer chain through loop, animationrefaite, loopAnnimeChange and
 * choixVille. Stages 2 and 3 cancel it and centre the map on the hunt.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Latitudes of the points the idle animation visits; index i pairs with choixVilleLongitude[i],
 * and both lists hold 12 entries, matching the 0 to 11 range that choixVille() cycles through.
 */
val choixVilleLatitude= arrayListOf<Double>(44.05640171031517,48.16275521879925,43.52600689603721,50.289658538877234,43.7564225634378,48.50467766632553,46.11390620244514,
    45.739111730550555,43.579258172945586,46.906123732736795,43.667905732165465,49.453066798974724)
/**
 * Longitudes matching choixVilleLatitude index for index; a point added to one list must be added
 * to the other, and the bound in choixVille() follows the list size.
 */
val choixVilleLongitude= arrayListOf<Double>(5.7826425814934845,-2.9855195285285685,0.8352438490229286,2.3292602979375143,3.088514558861406,6.1010395296234154,-0.6342805269579599
,5.170340758168499,-1.1241219856184559,2.206799933272605,3.6273401633879176,-1.5649792984129562)
/**
 * Index 0 is empty so the month number read from the database, 1 to 12, indexes its name directly;
 * Mois 3 gives Mars.
 */
val moisChasseText = arrayListOf<String>("","Janvier","Février","Mars","Avril","Mai","Juin","Juillet","Août","Septembre","Octobre","Novembre","Décembre")
/**
 * Date and time parts filled by the single-value listeners in chargementInfo and read when the
 * stage listener builds the date line; minutes are not zero-padded, so Heure 9 and Minute 5
 * display as 9h 5.
 */
var jourChasse = 0
var moisChasse= 0
var annéeChasse= 0
var heureChasse= 0
var minuteChasse = 0
var lieuDeLaChasse = ""
/**
 * Stage read from LancerJeu/go; only 0, 1, 2 and 3 change the screen, and any other number leaves
 * it as it was.
 */
var goComencement= 0
lateinit var mapFragment: SupportMapFragment
/**
 * Set only when getMapAsync delivers the map in onCreate; stage handling and the animation timers
 * all go through it.
 */
lateinit var googleMap: GoogleMap
lateinit var auth: FirebaseAuth
/**
 * The single timer of the animation chain; each new timer cancels the previous one first, so at
 * most one step is pending.
 */
var countDownTimer: CountDownTimer? = null
/**
 * Hunt coordinates read from CoordonéeLieuEtNom and used by stages 2 and 3 to centre the map.
 */
var latitude= 0.0
var longitude= 0.0
var choixVille= 0
/**
 * Zoom of the idle animation: loop adds 2 and, once past 10, loopAnnimeChange removes 7, so from 6
 * it runs 8, 10, then 12 jumps to the next point at 5, then 7, 9, 11, a jump at 4, and so on.
 */
var choixZoom = 6f
var databaseReference :DatabaseReference? = null
/**
 * Assigned in onCreate; chargementInfo dereferences its reference with !!, so it must be set
 * before that call.
 */
var database : FirebaseDatabase? = null
// Ces caractères ne peuvent pas figurer dans une clé de la base
val caractèresInterditsDansUneClé = Regex("[.#$\\[\\]/]")

class infoDateEtLieuChasse : AppCompatActivity() {

    // Helper built around this activity in onCreate; here it only supplies the pubAccepter flag
    // that decides whether ads load.
    private lateinit var gérerInfo : gererInfoJoueur

    //element de navigation
    fun commencerButton( button: View)
    {
        // Opens chasseDuCreateur; the button bound to this handler is only made visible in stage
        // 3.
        val intent = Intent( this, chasseDuCreateur::class.java)
        startActivity(intent)



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_date_et_lieu_chasse)
        // recherche d'instance
        gérerInfo = gererInfoJoueur( this )
        auth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        // chargement de la carte Map
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // The map arrives asynchronously; map calls from the listeners and timers rely on this
        // callback having already assigned googleMap.
        mapFragment.getMapAsync{ googleMap = it}

        val pubVue = gérerInfo.readBoolean("pubAccepter")

        val cacherBouton = findViewById<Button>(R.id.commencerButton)
        // Hidden up front so the start button stays invisible until the stage listener reports
        // stage 3.
        cacherBouton.visibility = View.GONE
        // Only registers listeners; their results arrive later on the main thread and update the
        // views then.
        chargementInfo()
        // affichage des pub

        if( pubVue == true )
        {
        // Ads are initialised and requested only when the stored pubAccepter flag reads true.
        MobileAds.initialize( this ) {}
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd( adRequest )

    }
    }

    private fun chargementInfo()
    {
        // Every listener below reads under ChasseCréateur/Contenu.
        val reference = database?.reference!!.child( "ChasseCréateur").child("Contenu")
        // definir les attribut
        reference.child("DateEtCommencement").child("choixDate").addListenerForSingleValueEvent( object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // Each value goes through toString before parsing, so the database may hold it as
                // a number or as a numeric string.
                jourChasse = snapshot.child("Jour").getValue().toString().toInt()
                moisChasse = snapshot.child("Mois").getValue().toString().toInt()
                annéeChasse = snapshot.child("Année").getValue().toString().toInt()

            }

            override fun onCancelled(error: DatabaseError) {

            }
        } )
        reference.child("DateEtCommencement").child("choixHeure").addListenerForSingleValueEvent( object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // Hour and minute come from a separate node, choixHeure, read once like the date.
                heureChasse = snapshot.child("Heure").getValue().toString().toInt()
                minuteChasse = snapshot.child("Minute").getValue().toString().toInt()

            }

            override fun onCancelled(error: DatabaseError) {

            }
        } )
        // The place name uses a continuous listener, so a renamed place updates lieuDeLaChasse,
        // though the view shows it only when the stage listener next fires.
        reference.child("CoordonéeLieuEtNom").addValueEventListener( object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                lieuDeLaChasse = snapshot.child("lieu").getValue().toString()

            }

            override fun onCancelled(error: DatabaseError) {


            }
        } )
        // Coordinates are read once per onCreate, unlike the place name.
        reference.child("CoordonéeLieuEtNom").addListenerForSingleValueEvent( object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                latitude = snapshot.child("latitude").getValue().toString().toDouble()
                longitude = snapshot.child("longitude").getValue().toString().toDouble()

            }

            override fun onCancelled(error: DatabaseError) {

            }
        } )
        //permet de savoire l'etat du lancement du jeu
        reference.child("DateEtCommencement").child("LancerJeu").addValueEventListener( object :
            ValueEventListener {
            // Fires on registration and on each change of go, so the screen follows the stage
            // live; the date line uses whatever the other listeners have stored by then.
            override fun onDataChange(snapshot: DataSnapshot) {
                goComencement = snapshot.child("go").getValue().toString().toInt()

                // Stage 0, nothing scheduled: date label and button hidden, and the idle animation
                // started.
                if( goComencement == 0 )
                {
                    val cacherBouton = findViewById<Button>(R.id.commencerButton)
                    cacherBouton.visibility = View.GONE
                    val cacherTexteDate = findViewById<TextView>(R.id.dateChasseText)
                    cacherTexteDate.visibility = View.GONE
                    findViewById<TextView>(R.id.dateChasse).setText("")
                    findViewById<TextView>(R.id.lieuChasse).setText("Aucune chasse de programmé, revenez plus tard!")
                    loop()
                }

                // Stage 1, date known but no place: the date is shown and the animation keeps
                // running.
                if(goComencement == 1)
                {
                    val cacherBouton = findViewById<Button>(R.id.commencerButton)
                    cacherBouton.visibility = View.GONE
                    val cacherTexteDate = findViewById<TextView>(R.id.dateChasseText)
                    cacherTexteDate.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.dateChasse).setText( "$jourChasse ${moisChasseText[moisChasse]} $annéeChasse à ${heureChasse}h $minuteChasse")
                    findViewById<TextView>(R.id.lieuChasse).setText("Le lieu n'a pas encore été défini, revenez plus tard!")
                    loop()
                }

                // Stage 2, place known: cancelling the timer ends the animation chain before the
                // camera centres on the hunt at zoom 8.
                if(goComencement == 2)
                {
                    val cacherBouton = findViewById<Button>(R.id.commencerButton)
                    cacherBouton.visibility = View.GONE
                    val cacherTexteDate = findViewById<TextView>(R.id.dateChasseText)
                    cacherTexteDate.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.dateChasse).setText( "$jourChasse ${moisChasseText[moisChasse]} $annéeChasse à ${heureChasse}h $minuteChasse")
                    findViewById<TextView>(R.id.lieuChasse).setText( lieuDeLaChasse.toString() )
                    countDownTimer?.cancel()
                    googleMap.moveCamera( CameraUpdateFactory.newLatLng( LatLng( latitude, longitude)))
                    googleMap.animateCamera( CameraUpdateFactory.zoomTo(8f) )

                }

                // Stage 3 matches stage 2 with zoom 10 and the start button shown; the date
                // label's visibility is left as the earlier stage set it.
                if(goComencement == 3)
                {
                    findViewById<TextView>(R.id.dateChasse).setText( "$jourChasse ${moisChasseText[moisChasse]} $annéeChasse à ${heureChasse}h $minuteChasse")
                    findViewById<TextView>(R.id.lieuChasse).setText( lieuDeLaChasse.toString() )
                    val cacherBouton = findViewById<Button>(R.id.commencerButton)
                    cacherBouton.visibility = View.VISIBLE
                    countDownTimer?.cancel()
                    googleMap.moveCamera( CameraUpdateFactory.newLatLng( LatLng( latitude, longitude)))
                    googleMap.animateCamera( CameraUpdateFactory.zoomTo(10f) )

                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        } )

    }

    //SYSTEME D'ANIMATION DE LA CAMERA AUTOMATIQUE

    fun animationrefaite()
    {
        // Current point of the animation; choixVille() keeps the index within 0 to 11.
        val latitude =  choixVilleLatitude[choixVille]
        val longetude = choixVilleLongitude[choixVille]


        googleMap.moveCamera( CameraUpdateFactory.newLatLng( LatLng( latitude, longetude)))
        // At zoom 10 or less the camera zooms over one second and loop schedules the next step;
        // above 10 it stays at this point and the shorter timer switches to the next one.
        if( choixZoom <= 10f )
        {
            googleMap.animateCamera( CameraUpdateFactory.zoomTo(choixZoom), 1000, null)
            loop()
        }
        else
        {


            loopAnnimeChange()
        }


    }

    // Advances cyclically through the 12 points: 10 goes to 11, and 11 wraps back to 0.
    fun choixVille()
    {
        if( choixVille <= 10 )
        {
            choixVille = choixVille+1
        }
        else
        {
            choixVille = 0
        }
    }

    //LA FONCTION LOOP

    fun loop()
    {

        // Cancelling first stops repeated calls, such as stage 0 or 1 firing again, from leaving
        // two chains running.
        countDownTimer?.cancel()
        // Interval equals total, so onTick does nothing and only onFinish matters: one step 1.7 s
        // later, leaving time for the 1 s zoom animation.
        countDownTimer = object : CountDownTimer(1700, 1700){
            override fun onTick(millisUntilFinished: Long) {   }
            override fun onFinish() {
                choixZoom = choixZoom + 2
                animationrefaite()
            }
        }.start()

    }
    //LA FONCTION LOOPCHANGE

    fun loopAnnimeChange()
    {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(400, 400){
            override fun onTick(millisUntilFinished: Long) {   }
            override fun onFinish() {
                // Drops the zoom by 7 before moving, so 12 becomes 5 at the next point.
                choixZoom = choixZoom - 7f
                choixVille()
                animationrefaite()
            }
        }.start()

    }



}
