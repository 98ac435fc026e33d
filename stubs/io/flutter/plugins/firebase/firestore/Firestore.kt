// Stand-in for the FlutterFire database plugin: no database; its helpers hand their values on to the result.
package io.flutter.plugins.firebase.firestore

/**
 * Each helper passes its own value, request or path straight to the result, unlike FlutterFire's
 * plugin, which works on a Firestore instance.
 */
class GeneratedAndroidFirebaseFirestore {
    class FirestorePigeonFirebaseApp(val appName: String)

    class PersistenceCacheIndexManagerRequest

    interface Result<T> {
        fun success(result: T)
    }
}

class FlutterFirebaseFirestorePlugin {
    companion object {
        fun H(
            app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
            value: Any?,
            result: GeneratedAndroidFirebaseFirestore.Result<Any?>?
        ) = result!!.success(value)

        fun y(
            app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
            request: GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest?,
            result: GeneratedAndroidFirebaseFirestore.Result<Any?>?
        ) = result!!.success(request)

        fun L(
            app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
            path: String?,
            result: GeneratedAndroidFirebaseFirestore.Result<Any?>?
        ) = result!!.success(path)
    }
}
