// Stand-in for the FlutterFire messaging plugin: no messaging service; its helper hands its value on to the
// completion source.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    companion object {
        fun p(plugin: FlutterFirebaseMessagingPlugin?, value: Any?, source: TaskCompletionSource<Any?>?) =
            source!!.setResult(value)
    }
}
