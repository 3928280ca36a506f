/*
 * Shows the activity_realite_augmente layout, with no behaviour beyond inflating it.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class RealiteAugmente : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realite_augmente)
    }
}
