/*
 * Opens the weekly riddle question screen by showing its layout; it loads no data and handles no
 * input.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class enigmeHebdoQustion : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enigme_hebdo_qustion)
    }
}
