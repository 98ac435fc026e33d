// Stand-in for the media player library's public types (the player, its timeline, listener and track
// info) under plain names; the player itself is e1.E_2.
package media

import analytics.AnalyticsDispatcher
import com.google.common.collect.ImmutableList

/** The periods of what the player holds, one uid each; empty while it holds nothing. */
open class Timeline(val uids: List<Any?>) {
    fun p() = uids.isEmpty()

    fun uid(index: Int) = uids.getOrNull(index)
}

interface MediaPlayerImpl {
    fun timeline(): Timeline

    /** The index of the window that the player is at. */
    fun w(): Int
}

interface PlayerEventListener {
    fun onStateChanged(state: Int)
    fun onLoadingChanged(isLoading: Boolean)
    fun onTracksChanged(tracks: TrackInfo)
    fun onVolumeChanged(volume: Float) {}
    fun onPlayerError(error: Exception) {}
}

class TrackFormat(val id: String?, val width: Int, val height: Int, val bitrate: Int)

/** Type 1 is audio, 2 video and 3 text. */
class TrackGroup(val type: Int, val formats: List<TrackFormat>)

class TrackGroupInfo(val trackGroup: TrackGroup, val trackSelected: BooleanArray) {
    val length get() = trackGroup.formats.size
}

class TrackInfo(val groups: ImmutableList<TrackGroupInfo>)

class PeriodInfo {
    var uid: Any? = null
}

class PlayerHost(val analytics: AnalyticsDispatcher)
