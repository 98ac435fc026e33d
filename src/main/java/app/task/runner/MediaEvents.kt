/*
 * These are the plain types a media load event is dispatched with. The dispatcher carries the
 * window index and period key, MediaLoadInfo and MediaPeriodKey are empty markers, and
 * MediaEventListener receives all three.
 */
package app.task.runner

/** The window index and period key that a media load event is told with. */
class MediaEventDispatcher(val windowIndex: Int, val periodKey: Any?)

/** What a media load event reports; the caller fills it. */
class MediaLoadInfo

/** Names a media period; the caller makes it. */
class MediaPeriodKey

interface MediaEventListener {
    fun onMediaLoadEvent(windowIndex: Int, periodKey: MediaPeriodKey?, loadInfo: MediaLoadInfo?)
}
