package com.nortavan.lavraichasseautresorOfficiel

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start, with Robolectric as the Android host: launches the manifest's launcher activity and
 * prints what its screen shows. Its name keeps it out of the default test run; the README gives
 * the command.
 */
@RunWith(RobolectricTestRunner::class)
class Demarrer {

    @Test
    fun demarrer() {
        val application = RuntimeEnvironment.getApplication()
        val lancement = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val classe = Class.forName(lancement.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(classe, lancement).setup().get()
        attendre()

        println("=== ${classe.simpleName}")
        for (vue in activity.vues()) {
            if (vue !is TextView || !vue.isShown) continue
            when {
                vue is EditText -> println("[champ] ${vue.text.ifEmpty { vue.hint }}")
                vue is Button -> println("[bouton] ${vue.text}")
                vue.text.isNotEmpty() -> println(vue.text)
            }
        }
    }
}
