// Stand-in for the FlutterFire core plugin: its helper hands the app on to the completion source.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        fun n(plugin: FlutterFirebaseCorePlugin?, app: FirebaseApp?, source: TaskCompletionSource<Any?>?) =
            source!!.setResult(app)
    }
}
