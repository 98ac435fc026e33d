// Stand-in for the Firestore client's core: its helpers hand their values on to the listener, task or
// completion source among their arguments.
package com.google.firebase.firestore.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader

class AsyncEventListener<T>(private val listener: EventListener<T>) {
    @Volatile
    var muted = false

    companion object {
        /** Hands the value and error to the wrapped listener unless it is muted. */
        fun <T> a(wrapper: AsyncEventListener<T>?, value: T?, error: FirebaseFirestoreException?) {
            if (!wrapper!!.muted) wrapper.listener.onEvent(value, error)
        }
    }
}

class FirestoreClient {
    companion object {
        fun c(client: FirestoreClient?, reader: BundleReader?, task: LoadBundleTask?) = task!!.complete(reader, null)

        fun e(client: FirestoreClient?, value: Any?, source: TaskCompletionSource<Any?>?) = source!!.setResult(value)

        fun i(client: FirestoreClient?, name: String?, source: TaskCompletionSource<Any?>?) = source!!.setResult(name)
    }
}
