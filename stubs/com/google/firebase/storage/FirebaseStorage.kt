// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), a server that
// can't be reached here: a small working replacement. putFile copies the file behind the Uri to
// the reference's path under the app's files folder, and downloadUrl is that file's Uri. Results
// are real Tasks of play-services-tasks.
package com.google.firebase.storage

import android.app.ActivityThread
import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor() {
    fun getReference() = StorageReference(emptyList())

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference internal constructor(private val path: List<String>) {
    private val file: File
        get() = File(ActivityThread.currentApplication().filesDir, path.joinToString("/"))

    fun child(pathString: String) = StorageReference(path + pathString.split('/').filter { it.isNotEmpty() })

    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = try {
        file.parentFile!!.mkdirs()
        ActivityThread.currentApplication().contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        Tasks.forResult(UploadTask.TaskSnapshot())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException(path.joinToString("/")))
}

// putFile's Task carries an UploadTask.TaskSnapshot, as the real one does.
class UploadTask private constructor() {
    class TaskSnapshot internal constructor()
}
