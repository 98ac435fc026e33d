/*
 * Relays player events to the owning native view. State and loading changes both make the owner
 * resend its playback state. Track changes are flattened into one list of video-track maps and
 * sent through the owner's event sink as a tracksChanged event.
 */
package app.exoplayer

import media.PlayerEventListener
import media.TrackGroupInfo
import media.TrackInfo

import java.util.ArrayList
import java.util.HashMap

class TracksChangedListener(val owner: NativeExoPlayerView) : PlayerEventListener {

    override fun onStateChanged(state: Int) {
        owner.sendPlaybackState()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        owner.sendPlaybackState()
    }

    override fun onTracksChanged(tracks: TrackInfo) {
        if (owner.player == null) return

        val videoTracks: MutableList<Map<String, Any?>> = ArrayList()

        val iterator = tracks.groups.listIterator(0)
        while (iterator.hasNext()) {
            val group: TrackGroupInfo = iterator.next()
            // Type 2 marks a video track group
            if (group.trackGroup.type != 2) continue

            // Formats and selection flags are read at the same index, so both must hold at least
            // group.length entries.
            for (trackIndex in 0 until group.length) {
                val format = group.trackGroup.formats[trackIndex]
                val selected = group.trackSelected[trackIndex]

                val trackMap = HashMap<String, Any?>()
                trackMap["type"] = "video"
                trackMap["height"] = format.height
                trackMap["width"] = format.width
                trackMap["bitrate"] = format.bitrate
                trackMap["id"] = format.id ?: ""
                trackMap["selected"] = selected

                videoTracks.add(trackMap)
            }
        }

        val event = HashMap<String, Any?>()
        event["event"] = "tracksChanged"
        event["tracks"] = videoTracks
        // A null sink drops the event; when there are no video groups, an empty track list is
        // still sent.
        owner.eventSink?.success(event)
    }
}
