// Stand-in: the task that releases the player's analytics collector, under a short name.
package B2

import analytics.AnalyticsDispatcher

class e_2(private val collector: AnalyticsDispatcher, kind: Int) : Runnable {
    override fun run() = collector.release()
}
