/*
 * Checks that two screens with no behaviour of their own each inflate a layout whose single root,
 * under the window's content view, is a FrameLayout.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EcransSimplesTest {

    @Test
    fun lesEcransSansLogiqueMontrentLeurMiseEnPage() {
        for (ecran in listOf(RealiteAugmente::class.java, enigmeHebdoQustion::class.java)) {
            val activity: Activity = Robolectric.buildActivity(ecran).setup().get()
            val contenu = activity.findViewById<ViewGroup>(android.R.id.content)
            // Exactly one view sits under android.R.id.content.
            assertEquals(1, contenu.childCount)
            assertTrue(contenu.getChildAt(0) is FrameLayout)
        }
    }
}
