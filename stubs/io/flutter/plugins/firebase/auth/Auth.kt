// Stand-in for the FlutterFire sign-in plugin: no sign-in service; its helper hands its value on to the result.
package io.flutter.plugins.firebase.auth

class GeneratedAndroidFirebaseAuth {
    class AuthPigeonFirebaseApp(val appName: String)

    interface Result<T> {
        fun success(result: T)
    }
}

class FlutterFirebaseAuthUser {
    companion object {
        fun F(
            app: GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp?,
            result: GeneratedAndroidFirebaseAuth.Result<Boolean?>?,
            forceRefresh: Boolean?
        ) = result!!.success(forceRefresh)
    }
}
