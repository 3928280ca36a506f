// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), a server that
// can't be reached here: a small working replacement holding one in-memory tree for the app's
// process, with only the calls the app makes. Whole numbers come back as Long, as from the real
// service. Listeners are called on the main looper, never inside the call that added them, in the
// order they were asked for.
package com.google.firebase.database

import android.app.ActivityThread
import android.app.Application
import android.os.Handler
import android.os.Looper

import java.util.TreeMap

class FirebaseDatabase private constructor(private val application: Application?) {
    // Never changed in place: each write builds a new tree, so a snapshot is the node as it was.
    private var root: Map<String, Any>? = null
    private val valueListeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val mainThread = Handler(Looper.getMainLooper())

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun read(path: List<String>): Any? =
        path.fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    // A value under a leaf turns it into a node, null deletes, and parents left empty vanish.
    @Suppress("UNCHECKED_CAST")
    private fun replace(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = TreeMap(node as? Map<String, Any> ?: emptyMap())
        val child = replace(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.ifEmpty { null }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        val before = valueListeners.map { read(it.first) }
        root = replace(root, path, value) as Map<String, Any>?
        valueListeners.forEachIndexed { i, (at, listener) ->
            if (read(at) != before[i]) deliver(at, listener)
        }
    }

    internal fun deliver(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        mainThread.post { listener.onDataChange(snapshot) }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        valueListeners.add(path to listener)
        deliver(path, listener)
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        // One tree per app process: a new application (a new test under Robolectric) starts empty.
        @JvmStatic
        fun getInstance(): FirebaseDatabase {
            val application = ActivityThread.currentApplication()
            return instance?.takeIf { it.application === application }
                ?: FirebaseDatabase(application).also { instance = it }
        }
    }
}

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun child(pathString: String) =
        DatabaseReference(database, path + keys(pathString))

    fun setValue(value: Any?) {
        database.write(path, if (value is Number && value !is Double && value !is Float) value.toLong() else value)
    }

    fun removeValue() {
        database.write(path, null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.deliver(path, listener)
    }

    // Called at once, then after every change at, under or above this path.
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }
}

class DataSnapshot internal constructor(val key: String?, private val data: Any?) {
    // A node's value is its map of children; a missing node's value is null.
    val value: Any?
        @JvmName("value") get() = data

    fun getValue(): Any? = data

    fun child(path: String): DataSnapshot {
        val keys = keys(path)
        return DataSnapshot(keys.lastOrNull() ?: key, keys.fold(data) { node, k -> (node as? Map<*, *>)?.get(k) })
    }

    fun exists() = data != null

    fun hasChild(path: String) = child(path).exists()

    // In key order.
    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { DataSnapshot(it.key as String, it.value) } ?: emptyList()
}

// As the service does, a path holding '.', '#', '$', '[' or ']' is refused with an exception.
internal fun keys(path: String): List<String> {
    if (path.any { it in ".#$[]" }) throw DatabaseException("Invalid database path: $path")
    return path.split('/').filter { it.isNotEmpty() }
}

class DatabaseException(message: String) : RuntimeException(message)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

// The in-memory tree never fails a read, so no error is ever made.
class DatabaseError private constructor()
