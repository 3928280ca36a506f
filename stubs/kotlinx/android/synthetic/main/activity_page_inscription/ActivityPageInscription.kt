// Stand-in for the view properties that the kotlin-android-extensions compiler plugin generated
// from activity_page_inscription.xml; that plugin no longer runs on a current compiler. Each is
// the findViewById of the id of the same name.
package kotlinx.android.synthetic.main.activity_page_inscription

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.nortavan.lavraichasseautresorOfficiel.R

val Activity.Pseudo: EditText get() = findViewById(R.id.Pseudo)
val Activity.indicationToucheEntrer: TextView get() = findViewById(R.id.indicationToucheEntrer)
val Activity.textEntrerAdresseMail: TextView get() = findViewById(R.id.textEntrerAdresseMail)
val Activity.adressemailInscription: EditText get() = findViewById(R.id.adressemailInscription)
val Activity.textMotDePasse: TextView get() = findViewById(R.id.textMotDePasse)
val Activity.motDePasseInscription: EditText get() = findViewById(R.id.motDePasseInscription)
val Activity.textRetapeMotDePasse: TextView get() = findViewById(R.id.textRetapeMotDePasse)
val Activity.repeterMotDePasseInscription: EditText get() = findViewById(R.id.repeterMotDePasseInscription)
val Activity.Sinscrire: Button get() = findViewById(R.id.Sinscrire)
