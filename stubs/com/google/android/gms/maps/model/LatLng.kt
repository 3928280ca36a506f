// Part of the stand-in for Google Maps (see Maps.kt): a point and a camera's place.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)
