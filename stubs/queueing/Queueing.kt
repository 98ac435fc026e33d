// Stand-in for the analytics collector's queue of media periods.
package queueing

import com.google.common.collect.ImmutableList
import media.MediaPlayerImpl
import media.PeriodInfo
import media.Timeline

class PeriodQueueTracker {
    var queue: Any? = ImmutableList.of<Any>()
    var firstQueued: Any? = null
    var latestPeriod: Any? = null
    var currentPeriod: Any? = null
    val period = PeriodInfo()
    var timeline: Timeline? = null
        private set

    /** Keeps the timeline that the tracked periods belong to. */
    fun update(timeline: Timeline) {
        this.timeline = timeline
    }

    companion object {
        /** The queued period that the player is at; the first queued where the timeline tells nothing. */
        fun resolveCurrent(player: Any?, queue: ImmutableList<*>?, firstQueued: Any?, period: PeriodInfo?): Any? {
            val timeline = (player as MediaPlayerImpl).timeline()
            if (timeline.p()) return firstQueued
            val uid = timeline.uid(player.w())
            period?.uid = uid
            return queue?.firstOrNull { it == uid }
        }
    }
}
