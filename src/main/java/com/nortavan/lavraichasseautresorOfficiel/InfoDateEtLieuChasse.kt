package com.nortavan.lavraichasseautresorOfficiel

import android.os.CountDownTimer

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

/**
 * Parallel to choixVilleLongitude: entry i of each forms one point, and both hold 12 entries, so
 * edit them together.
 */
val choixVilleLatitude= arrayListOf<Double>(44.05640171031517,48.16275521879925,43.52600689603721,50.289658538877234,43.7564225634378,48.50467766632553,46.11390620244514,
    45.739111730550555,43.579258172945586,46.906123732736795,43.667905732165465,49.453066798974724)
val choixVilleLongitude= arrayListOf<Double>(5.7826425814934845,-2.9855195285285685,0.8352438490229286,2.3292602979375143,3.088514558861406,6.1010395296234154,-0.6342805269579599
,5.170340758168499,-1.1241219856184559,2.206799933272605,3.6273401633879176,-1.5649792984129562)
/**
 * Index 0 is filler so a month number 1–12 indexes directly; for example, moisChasseText[3] is
 * "Mars".
 */
val moisChasseText = arrayListOf<String>("","Janvier","Février","Mars","Avril","Mai","Juin","Juillet","Août","Septembre","Octobre","Novembre","Décembre")
var jourChasse = 0
var moisChasse= 0
var annéeChasse= 0
var heureChasse= 0
var minuteChasse = 0
var lieuDeLaChasse = ""
var goComencement= 0
/**
 * Reading a lateinit property before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var mapFragment: SupportMapFragment
lateinit var googleMap: GoogleMap
lateinit var auth: FirebaseAuth
var countDownTimer: CountDownTimer? = null
var latitude= 0.0
var longitude= 0.0
var choixVille= 0
var choixZoom = 6f
var databaseReference :DatabaseReference? = null
var database : FirebaseDatabase? = null
