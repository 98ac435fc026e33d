// Stand-in for the player's analytics collector: it holds the period tracker, the player and its listeners.
package analytics

import f2.A_2
import queueing.PeriodQueueTracker
import java.util.concurrent.CopyOnWriteArrayList

interface AnalyticsListener {
    fun onError(windowIndex: Int?, periodKey: Any?, error: Exception?)
}

class AnalyticsDispatcher {
    val periodTracker = PeriodQueueTracker()
    var player: Any? = null
    lateinit var m: A_2
    val listeners = CopyOnWriteArrayList<AnalyticsListener>()

    fun reportError(windowIndex: Int?, periodKey: Any?, error: Exception?) {
        listeners.forEach { it.onError(windowIndex, periodKey, error) }
    }

    fun release() = listeners.clear()
}
