/*
 * Hosts a media player inside a Flutter platform view. Dart drives it through a method channel for
 * each view and receives playback snapshots on an event channel for each view. Construction reads
 * the url and an optional pair of hex DRM keys from the creation parameters, builds the player
 * (DASH sources for .mpd paths, plus a JSON key set when both keys are present), loads the URL as
 * a single-item playlist and starts playback. A main-thread runnable then pushes the state every
 * 100 ms. Teardown goes through dispose, which stops the runnable, releases the player piece by
 * piece and detaches both channels; after that, method calls find player null and do nothing.
 */
package app.exoplayer

import A2.e_2
import D2.m_2
import H1.i0_2
import H1.l_2
import H1.t_2
import I2.G_2
import I2.U_2
import android.content.Context
import android.media.AudioTrack
import android.media.Spatializer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.Surface
import android.view.View
import c2.k_2
import c2.p
import com.google.android.exoplayer2.source.dash.DashMediaSource.Factory
import d2.E_2
import e1.D0_2
import e1.D_2
import e1.K_2
import e1.L_2
import e1.P_2
import e1.S_2
import e1.V_2
import e1.W_2
import e1.X_2
import e1.Y_2
import e1.Z
import e1.d0_2
import e1.f0_2
import e1.g_2
import e1.p0_2
import e1.q
import e1.t0_2
import e2.f_2
import e2.u_2
import f2.A_2
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import j1.h_2
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves as the platform view, the method call handler and the event stream handler at once, so
 * the same instance registers itself on both channels in init and unregisters in dispose.
 */
class NativeExoPlayerView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: Map<String, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * This is the view that getView returns; init turns its built-in controller off, so all
     * control comes through the method channel.
     */
    private val playerView: E_2 = E_2(context)
    /**
     * Stays null when no url was given, and is set back to null by dispose; every handler reads it
     * through a null check, so those calls do nothing but still report success.
     */
    internal var player: e1.E_2? = null
    /**
     * Guards dispose, so a second call, from Dart's "dispose" method or from the platform view
     * teardown, returns at once.
     */
    private var disposed = false

    /**
     * Progress events are posted to this main-looper handler, so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself 100 ms after each run, giving about ten state events per second until dispose
     * removes it.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            sendPlaybackState()
            mainHandler.postDelayed(this, 100)
        }
    }

    /**
     * The view id in both channel names keeps several views on screen from sharing a channel.
     */
    private val methodChannel = MethodChannel(messenger, "native_exo_player_$id")
    private val eventChannel = EventChannel(messenger, "native_exo_player_events_$id")
    /**
     * Set by onListen and cleared by onCancel; while it is null, snapshots are still built but
     * dropped.
     */
    internal var eventSink: EventChannel.EventSink? = null

    init {
        playerView.setUseController(false)

        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)

        // --- Создаём плеер ---
        val url = creationParams?.get("url") as? String
        // Both DRM strings are hex, and they are used only when the URL is DASH and both are
        // non-empty.
        val drmKey = creationParams?.get("drmKey") as? String
        val drmKeyId = creationParams?.get("drmKeyId") as? String
        if (url != null) {
            // Lowercasing lets ".MPD" match too. A URL whose path ends in .mpd takes the DASH path,
            // also with a query string after it.
            val isDash = Uri.parse(url).path.orEmpty().lowercase().endsWith(".mpd")
            // Both branches share this builder; for URLs that are not DASH its d field stays as q
            // set it.
            val builder = q(context)
            if (isDash) {
                // --- DRM support ---
                val dataSourceFactory = B0.c_2(context, 28)
                val mediaSourceFactory = Factory(dataSourceFactory)

                // With only one of the two keys present, the DASH source is built without the DRM
                // session manager.
                if (!drmKeyId.isNullOrEmpty() && !drmKey.isNullOrEmpty()) {
                    try {
                        // An odd-length hex string throws here, and the catch below turns that
                        // into a logged error.
                        val keyIdBytes = hexToBytes(drmKeyId)
val keyBytes = hexToBytes(drmKey)

// Convert to base64url as required in JWK
val kid = Base64.encodeToString(keyIdBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
// URL_SAFE with NO_PADDING gives unpadded base64url; for example, 16 key bytes become 22
// characters instead of 24.
val k = Base64.encodeToString(keyBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

// The key and the key id go into one JSON string with a single key entry, which is turned into
// bytes and handed to Y.a_2.
val json = """{"keys":[{"kty":"oct","k":"$k","kid":"$kid"}],"type":"temporary"}"""
val jsonBytes = json.toByteArray()
val drmCallback = Y.a_2(jsonBytes)

                        val drmSessionManager = h_2(
                            g_2.c,
                            drmCallback,
                            HashMap<String, String>(),
                            false,
                            IntArray(0),
                            false,
                            e_2(22)
                        )
                        // This line runs only if every step above succeeded; after an exception,
                        // the factory's c field keeps its earlier value.
                        mediaSourceFactory.c = m_2(drmSessionManager, 4)
                    } catch (e: Exception) {
                        // Reported; the player will still try to play unencrypted
                        Log.e("NativeExoPlayerView", "DRM setup failed", e)
                    }
                }

                // The same not-yet-built check as below guards the assignment of d, which has to
                // happen before r is set.
                f2.a_2.k(!builder.r)
                builder.d = l_2(mediaSourceFactory, 1)
            }
            // Build the player; the builder can be used only once
            f2.a_2.k(!builder.r)
            // Setting r marks the builder as used, so any later check on !builder.r fails.
            builder.r = true
            val p = e1.E_2(builder)
            player = p

            playerView.setPlayer(p)

            // The listener is registered before media is loaded, so it also sees changes from the
            // first load.
            p.l.a(TracksChangedListener(this))

            // Media item for the URL
            val uri = Uri.parse(url)
            val clippingBuilder = S_2()
            val drmConfigurationBuilder = V_2()
            val streamKeys = Collections.EMPTY_LIST
            val subtitleConfigurations = U_2.e
            val requestMetadata = Z.c
            // When a is null, the local configuration gets null in its DRM slot, so any DRM comes
            // only from the DASH factory set up above.
            f2.a_2.k(drmConfigurationBuilder.b == null || drmConfigurationBuilder.a != null)
            val localConfiguration = if (uri != null) {
                Y_2(
                    uri,
                    null,
                    if (drmConfigurationBuilder.a != null) W_2(drmConfigurationBuilder) else null,
                    null,
                    streamKeys,
                    null,
                    subtitleConfigurations,
                    null
                )
            } else {
                null
            }
            val mediaItem = d0_2(
                "",
                e1.U_2(clippingBuilder),
                localConfiguration,
                X_2(
                    g_2.TIME_UNSET,
                    g_2.TIME_UNSET,
                    g_2.TIME_UNSET,
                    -Float.MAX_VALUE,
                    -Float.MAX_VALUE
                ),
                f0_2.N,
                requestMetadata
            )

            // Replace the current playlist with the new media item
            val mediaItems = G_2.s(mediaItem)
            // Each media item is mapped to a source through p.q before any playlist state changes.
            p.Y()
            val mediaSources = ArrayList<Any?>()
            for (i in 0 until mediaItems.d) {
                mediaSources.add(p.q.a(mediaItems.get(i) as d0_2))
            }
            p.Y()
            p.B(p.g0)
            p.x()
            // G is incremented before the playlist is replaced, and the old holders are removed
            // from the end downward so the remaining indices stay valid during removal.
            p.G++
            val holders = p.o
            if (!holders.isEmpty()) {
                val size = holders.size
                for (i in size - 1 downTo 0) {
                    holders.removeAt(i)
                }
                // Drop the removed entries from the shuffle order and shift the remaining ones
                val shuffleOrder = p.L
                // Worked example: with two holders removed and shuffled = [3, 0, 2, 1], entries 0
                // and 1 are dropped and 3 and 2 shift down by two, giving [1, 0].
                val shuffled = shuffleOrder.b
                val remaining = IntArray(shuffled.size - size)
                var removedCount = 0
                for (i in shuffled.indices) {
                    var index = shuffled[i]
                    // Entries below size belong to removed holders; removedCount tracks how far
                    // each later survivor moves left in the array.
                    if (index >= 0 && index < size) {
                        removedCount++
                    } else {
                        val target = i - removedCount
                        // Negative entries are kept as they are; only non-negative survivors are
                        // shifted.
                        if (index >= 0) {
                            index -= size
                        }
                        remaining[target] = index
                    }
                }
                // A seed drawn from the old order's a seeds the rebuilt i0_2.
                val seed = shuffleOrder.a.nextLong()
                p.L = i0_2(remaining, Random(seed))
            }
            val holderList = ArrayList<p0_2>()
            for (i in 0 until mediaSources.size) {
                val mediaSource = mediaSources[i] as H1.a_2
                val holder = p0_2(mediaSource, p.p)
                holderList.add(holder)
                val timeline: t_2 = holder.a.t
                val uid = holder.b
                // Each new holder is inserted at its own index with its uid and timeline, so
                // holders follows the order of mediaSources.
                holders.add(i, D_2(uid, timeline))
            }
            // The shuffle order is then extended to the new holder count, and D0_2 combines it
            // with the holders into the playlist timeline.
            p.L = p.L.a(holderList.size)
            val playlistTimeline = D0_2(holders, p.L)
            val isEmpty = playlistTimeline.p()
            val windowCount = playlistTimeline.d
            if (!isEmpty && -1 >= windowCount) {
                throw P_2()
            }
            // startWindowIndex comes from the timeline and F; a value of -1 leaves the state from
            // playbackInfo unchanged.
            val startWindowIndex = playlistTimeline.a(p.F)
            val playbackInfo: t0_2 = p.I(
                p.g0,
                playlistTimeline,
                p.J(playlistTimeline, startWindowIndex, g_2.TIME_UNSET)
            )
            var playbackState = playbackInfo.e
            // Example: one item gives windowCount 1 and startWindowIndex 0, so a state other than
            // 1 becomes 2; an empty timeline, or an index at or past windowCount, gives 4.
            if (startWindowIndex != -1 && playbackState != 1) {
                playbackState = if (!playlistTimeline.p() && startWindowIndex < windowCount) {
                    2
                } else {
                    4
                }
            }
            val newPlaybackInfo = playbackInfo.g(playbackState)
            val internalPlayer: K_2 = p.k
            val startPositionUs = f2.D_2.J(g_2.TIME_UNSET)
            // Message 17 carries the holders, the shuffle order, the start index and the converted
            // start position to the internal player's m, and b() sends it.
            internalPlayer.m.a(17, e1.G_2(holderList, p.L, startWindowIndex, startPositionUs)).b()
            // The fourth argument is true only when b.a differs between the old and new info and
            // p.g0.a.p() is false.
            p.W(
                newPlaybackInfo,
                0,
                1,
                !p.g0.b.a.equals(newPlaybackInfo.b.a) && !p.g0.a.p(),
                4,
                p.y(newPlaybackInfo),
                -1,
                false
            )

// Auto-start playback
p.L()
// Q(true) is the same call the "play" method makes, so playback starts without a request from
// Dart.
p.Q(true)
        }

        // --- Регулярно посылаем события прогресса ---
        mainHandler.post(progressUpdater)
    }

    override fun getView(): View = playerView

    override fun dispose() {
        if (disposed) return
        disposed = true
        // Removing the runnable first stops the snapshots before the player is taken apart.
        mainHandler.removeCallbacks(progressUpdater)
        val exoPlayer = player
        if (exoPlayer != null) {
            // Release the player and everything it holds
            val builder = StringBuilder("Release ")
                .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [ExoPlayerLib/2.19.1] [")
                .append(f2.D_2.e).append("] [")
            // L_2.b is read under the lock on the L_2 class for the release log line.
            val registeredModules = synchronized(L_2::class.java) {
                L_2.b
            }
            f2.a_2.y("ExoPlayerImpl", builder.append(registeredModules).append("]").toString())
            exoPlayer.Y()
            val sdkInt = f2.D_2.a
            // Below API 21, an AudioTrack held in O is released and cleared here.
            if (sdkInt < 21) {
                val track: AudioTrack? = exoPlayer.O
                if (track != null) {
                    track.release()
                    exoPlayer.O = null
                }
            }
            exoPlayer.z.a()
            val audioFocusManager: e1.c_2 = exoPlayer.A
            audioFocusManager.c = null
            audioFocusManager.a()
            val internalPlayer: K_2 = exoPlayer.k
            // If D_3 is not yet set and the internal thread o is alive, message 7 goes out and f0
            // runs with an l_2 wrapper and z; the block then yields D_3, or true when there was
            // nothing to do.
            val released = synchronized(internalPlayer) {
                if (!internalPlayer.D_3 && internalPlayer.o.getThread().isAlive()) {
                    internalPlayer.m.d(7)
                    internalPlayer.f0(l_2(internalPlayer, 2), internalPlayer.z)
                    internalPlayer.D_3
                } else {
                    true
                }
            }
            // A false result sends event 10 on l before l.d() runs.
            if (!released) {
                exoPlayer.l.e(10, com.google.firebase.c_2(12))
            }
            exoPlayer.l.d()
            exoPlayer.i.a.removeCallbacksAndMessages(null)
            val bandwidthMeter: f_2 = exoPlayer.t
            val analyticsCollector: f1.d_2 = exoPlayer.r
            // The list is a CopyOnWriteArrayList, so the loop walks a snapshot and removing
            // entries inside it does not disturb the iteration.
            @Suppress("UNCHECKED_CAST")
            val listeners = (bandwidthMeter as u_2).b.a as CopyOnWriteArrayList<e2.e_2>
            for (listener in listeners) {
                // Only entries whose b is the same collector object get c = true and are removed.
                if (listener.b === analyticsCollector) {
                    listener.c = true
                    listeners.remove(listener)
                }
            }
            val currentInfo: t0_2 = exoPlayer.g0
            // When o is set on the current info, the info is replaced by a() before its state
            // changes.
            if (currentInfo.o) {
                exoPlayer.g0 = currentInfo.a()
            }
            // The info is moved to state 1, then b is applied again, p is copied from r and q is
            // reset to zero.
            val idleInfo = exoPlayer.g0.g(1)
            exoPlayer.g0 = idleInfo
            val resetInfo = idleInfo.b(idleInfo.b)
            exoPlayer.g0 = resetInfo
            resetInfo.p = resetInfo.r
            exoPlayer.g0.q = 0L
            val collectorHandler: A_2 = analyticsCollector.m
            f2.a_2.l(collectorHandler)
            // The collector's handler, after being passed to f2.a_2.l, receives one last B2.e_2
            // task.
            collectorHandler.c(B2.e_2(analyticsCollector, 22))
            val trackSelector = exoPlayer.h as p
            synchronized(trackSelector.c) {
                // The spatializer cleanup runs only on API 32 and up, where Spatializer exists,
                // and only when both the listener e and the handler d are set.
                if (sdkInt >= 32) {
                    val spatializerWrapper: H2.j_2? = trackSelector.h
                    if (spatializerWrapper != null) {
                        val stateListener = spatializerWrapper.e as k_2?
                        if (stateListener != null && spatializerWrapper.d != null) {
                            (spatializerWrapper.c as Spatializer).removeOnSpatializerStateChangedListener(stateListener)
                            (spatializerWrapper.d as Handler).removeCallbacksAndMessages(null)
                            spatializerWrapper.d = null
                            spatializerWrapper.e = null
                        }
                    }
                }
            }
            // a and b on the track selector are cleared after its lock is released.
            trackSelector.a = null
            trackSelector.b = null
            exoPlayer.N()
            // A Surface held in Q is released and cleared.
            val surface: Surface? = exoPlayer.Q
            if (surface != null) {
                surface.release()
                exoPlayer.Q = null
            }
            exoPlayer.b0 = S1.c_2.b
        }
        // With player cleared, any later method call or progress tick does nothing.
        player = null
        // Unregistering both handlers stops Dart calls and stream callbacks from reaching this
        // disposed instance.
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    /**
     * Every known method answers success with null, even when player is null; unknown names get
     * notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "play" -> {
                player?.Q(true)
                result.success(null)
            }
            "pause" -> {
                player?.Q(false)
                result.success(null)
            }
            "seekTo" -> {
                // A missing position becomes 0, and any Number is truncated to Long; it is passed
                // to k along with the current w().
                val position = call.argument<Number>("position")?.toLong() ?: 0L
                val p = player
                if (p != null) {
                    p.k(p.w(), position, false)
                }
                result.success(null)
            }

            "setQuality" -> {
                // height 0 and bitrate 0 together select the automatic branch; a missing value
                // counts as 0.
                val bitrate = call.argument<Number>("bitrate")?.toInt() ?: 0
                val height = call.argument<Number>("height")?.toInt() ?: 0
                val p = player
                if (p != null) {
                    val parameters = c2.h_2(p.G())
                    // The automatic branch raises d, a and b to Int.MAX_VALUE and sets h, e and f
                    // to zero.
                    if (height == 0 && bitrate == 0) {
                        // Auto
                        parameters.d = Int.MAX_VALUE
                        parameters.a = Int.MAX_VALUE
                        parameters.b = Int.MAX_VALUE
                        parameters.h = 0
                        parameters.e = 0
                        parameters.f = 0
                    } else {
                        // Example: height 720 and bitrate 0 give d = Int.MAX_VALUE and b = f =
                        // 720; a bitrate of 2000000 sets d to 2000000 instead.
                        parameters.d = if (bitrate <= 0) Int.MAX_VALUE else bitrate
                        parameters.h = 0
                        parameters.a = Int.MAX_VALUE
                        parameters.b = height
                        parameters.e = 0
                        parameters.f = height
                    }
                    // parameters started from p.G(), so fields not set above keep the values they
                    // took from it.
                    p.S(c2.i_2(parameters))
                }
                result.success(null)
            }
            "setVolume" -> {
                // A missing volume means 1.0.
                val volume = call.argument<Number>("volume")?.toFloat() ?: 1.0f
                val p = player
                if (p != null) {
                    p.Y()
                    // The volume is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
                    val clamped = f2.D_2.h(volume, 0.0f, 1.0f)
                    // Nothing happens when the clamped value equals Z; otherwise O gets the value
                    // scaled by A.e, and event 22 carries it.
                    if (p.Z != clamped) {
                        p.Z = clamped
                        p.O(p.A.e * clamped, 1, 2)
                        p.l.e(22, e1.u_2(clamped))
                    }
                }
                result.success(null)
            }
            "dispose" -> {
                // This runs the same teardown the platform uses, and the disposed flag makes the
                // platform's later call return early.
                dispose()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        eventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Builds a map with isPlaying, isBuffering, position and duration and sends it to the sink.
     */
    internal fun sendPlaybackState() {
        val p = player ?: return
        // isPlaying is true only when E() is 3, D() is true and g0.m is 0; every other combination
        // reports false.
        val isPlaying = if (p.E() == 3 && p.D()) {
            p.Y()
            p.g0.m == 0
        } else {
            false
        }
        val position = p.x()
        val duration = p.C()

        val map = HashMap<String, Any?>()
        map["isPlaying"] = isPlaying
        map["isBuffering"] = p.E() == 2
        map["position"] = position
        // A TIME_UNSET duration is sent as 0, so Dart always receives a Long.
        map["duration"] = if (duration == g_2.TIME_UNSET) 0L else duration
        // If Dart is not listening, the map is dropped.
        eventSink?.success(map)
    }

    companion object {
        /** Converts a hex string to a ByteArray */
        fun hexToBytes(hex: String): ByteArray {
            // Two hex characters make one byte, so the output is half as long; for example, "0a1F"
            // gives the bytes 0x0A and 0x1F, since Character.digit accepts both cases.
            val len = hex.length
            val data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                // The high digit is shifted left by four and added to the low digit before
                // narrowing to a byte.
                data[i / 2] = ((Character.digit(hex[i], 16) shl 4) +
                    Character.digit(hex[i + 1], 16)).toByte()
                i += 2
            }
            return data
        }
    }
}
