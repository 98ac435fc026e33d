// Stand-in for the Firestore client's public types.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class FirebaseFirestoreException(message: String) : Exception(message)

class LoadBundleTask : Task<Any?>()

interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
