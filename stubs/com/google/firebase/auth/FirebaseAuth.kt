// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
// can't be reached here: a plain stand-in that keeps, for the app's process, the accounts it
// created (e-mail, password, a new uid each) and refuses wrong ones. It sends no e-mail. Results
// are real Tasks of play-services-tasks.
package com.google.firebase.auth

import android.app.ActivityThread
import android.app.Application

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseAuth private constructor(private val application: Application?) {
    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = HashMap<String, Account>()

    // Signed in by a successful sign-up or sign-in, until signOut.
    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in accounts) return Tasks.forException(Exception("This e-mail already has an account"))
        val account = Account(password, FirebaseUser(UUID.randomUUID().toString().replace("-", "")))
        accounts[email] = account
        return signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]?.takeIf { it.password == password }
            ?: return Tasks.forException(Exception("Wrong e-mail or password"))
        return signIn(account)
    }

    private fun signIn(account: Account): Task<AuthResult> {
        currentUser = account.user
        return Tasks.forResult(AuthResult(account.user))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in accounts) Tasks.forResult(null) else Tasks.forException(Exception("No account for this e-mail"))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private var instance: FirebaseAuth? = null

        // One per app process: a new application (a new test under Robolectric) starts with none.
        @JvmStatic
        fun getInstance(): FirebaseAuth {
            val application = ActivityThread.currentApplication()
            return instance?.takeIf { it.application === application }
                ?: FirebaseAuth(application).also { instance = it }
        }
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser)
