// Stand-in for Google Maps (com.google.android.gms:play-services-maps), a map service and renderer
// that is not served here: a plain stand-in. The map fragment shows a plain area and draws
// nothing; the map keeps its camera's target and zoom.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(0xFFB3D4E8.toInt()) }

    // The map is handed over after this call returns.
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap internal constructor() {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition)
    }

    // Nothing is drawn, so an animation ends at once.
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        if (callback != null) Handler(Looper.getMainLooper()).post { callback.onFinish() }
    }

    interface CancelableCallback {
        fun onFinish()

        fun onCancel()
    }
}

class CameraUpdate internal constructor(internal val move: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { it.copy(target = latLng) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { it.copy(zoom = zoom) }
}
