/*
 * Shows a menu layout whose button handlers, wired from the layout through their View parameter,
 * each start one activity: rejoindreChassePerso, pageChoixChasseModifierCreer or
 * chercherChasseDispoTableau, keeping this screen on the back stack.
 */
package com.nortavan.lavraichasseautresorOfficiel

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

class chasseAuTresorPerso : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chasse_au_tresor_perso)

    }

    fun rejoindreChasseButton(button: View){
        startActivity(Intent(this, rejoindreChassePerso::class.java))
    }

    fun menuCreerChasseButton(button: View){
        startActivity(Intent(this, pageChoixChasseModifierCreer::class.java))
    }

    fun menuTrouverChasse(button: View){
        startActivity(Intent(this, chercherChasseDispoTableau::class.java))
    }

  }
