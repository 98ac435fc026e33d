// Stand-in for the DRM session event dispatcher: a window index and period key, and the listener it tells.
package sessions

class SessionEventDispatcher(val windowIndex: Int, val periodKey: Any?)

interface SessionEventListener {
    fun onSessionError(windowIndex: Int, periodKey: Any?, error: Exception?)
}
