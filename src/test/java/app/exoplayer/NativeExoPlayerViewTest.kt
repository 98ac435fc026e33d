/*
 * Drives the player view as a Flutter host would. create attaches the plugin, builds a view
 * through the registered factory and records, per view id, every event sent on the view's event
 * channel. call invokes the view's method channel handler and returns whatever it answered
 * synchronously. Events without an event key are playback states, and awaitState advances the
 * Robolectric main looper until the newest one matches. Media comes from small DASH manifests
 * written into a temporary folder, so the tests need no network.
 */
package app.exoplayer

import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeExoPlayerViewTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every view's handlers are registered here under native_exo_player_<id> and
     * native_exo_player_events_<id>, so views in one test need distinct ids.
     */
    private val messenger = BinaryMessenger()
    private val registry = PlatformViewRegistry()
    /**
     * Holds the events per view id in arrival order; create fills it, and states and tracks filter
     * it.
     */
    private val events = HashMap<Int, MutableList<Map<*, *>>>()

    /** Attaches the plugin as the host does, creates the view and listens on its event channel. */
    private fun create(viewId: Int, args: Map<String, Any?>): NativeExoPlayerView {
        val context = RuntimeEnvironment.getApplication()
        // A new plugin is attached on each create, which registers the factory again under the
        // same name; all views share one messenger and registry.
        NativeExoPlayerPlugin().onAttachedToEngine(FlutterPluginBinding(context, messenger, registry))
        val view = registry.factories.getValue("native_exo_player").create(context, viewId, args)
        // The list exists before onListen runs, so events sent while subscribing are kept.
        val received = events.getOrPut(viewId) { ArrayList() }
        val handler = messenger.handlers["native_exo_player_events_$viewId"] as EventChannel.StreamHandler
        handler.onListen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) {
                received.add(event as Map<*, *>)
            }

            // An error or end of stream on the event channel fails the test at once. A failed
            // playback shows up as a state instead, which awaitFailed waits for.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = fail(errorCode)

            override fun endOfStream() = fail("end of stream")
        })
        return view as NativeExoPlayerView
    }

    private fun call(viewId: Int, method: String, args: Map<String, Any?>? = null): Any? {
        // The sentinel tells a handler that never answered apart from one that answered null; only
        // answers given before onMethodCall returns are seen.
        var answer: Any? = "no answer"
        val handler = messenger.handlers["native_exo_player_$viewId"] as MethodChannel.MethodCallHandler
        handler.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = fail(errorCode)

            override fun notImplemented() {
                // A private object that no real result can equal.
                answer = NOT_IMPLEMENTED
            }
        })
        return answer
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due, while no real time
     * passes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Playback states carry no event key; tracks events carry event = tracksChanged.
     */
    private fun states(viewId: Int) = events.getValue(viewId).filter { it["event"] == null }

    private fun tracks(viewId: Int) = events.getValue(viewId).filter { it["event"] == "tracksChanged" }

    /** Idles the main looper until the latest playback state meets the condition, for 5 s at most. */
    private fun awaitState(viewId: Int, condition: (Map<*, *>) -> Boolean): Map<*, *> {
        // The deadline is in real time. Each round adds 100 ms of looper time and 10 ms of real
        // sleep, so work off the main thread can progress.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            idle(100)
            // Only the newest state counts: a match that a later state has replaced is missed, so
            // a condition must describe a state that lasts.
            states(viewId).lastOrNull()?.takeIf(condition)?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("state not reached: " + states(viewId).lastOrNull())
    }

    private fun awaitPlaying(viewId: Int) = awaitState(viewId) { it["isPlaying"] == true }

    /**
     * A load that failed settles into neither playing nor buffering.
     */
    private fun awaitFailed(viewId: Int) =
        awaitState(viewId) { it["isPlaying"] == false && it["isBuffering"] == false }

    private fun manifest(protection: String = ""): String {
        // Files are named by how many the folder already holds, so a second manifest in one test
        // becomes stream1.mpd next to stream0.mpd.
        val file = folder.newFile("stream${folder.root.list()!!.size}.mpd")
        // PT1M30S is 90 s, the 90_000 ms the tests expect. Two of the four video representations
        // are 720 high, and setQuality 720 must pick exactly those.
        file.writeText(
            """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013"
                mediaPresentationDuration="PT1M30S"><Period>
              <AdaptationSet contentType="video">$protection
                <Representation id="v1" width="1280" height="720" bandwidth="3000000"/>
                <Representation id="v2" width="1280" height="720" bandwidth="2000000"/>
                <Representation id="v3" width="1920" height="1080" bandwidth="6000000"/>
                <Representation id="v4" width="854" height="480" bandwidth="1000000"/>
              </AdaptationSet>
              <AdaptationSet mimeType="audio/mp4"><Representation id="a1" bandwidth="128000"/></AdaptationSet>
            </Period></MPD>"""
        )
        // Returns a file: URI, so the view reads the manifest from the local file system.
        return file.toURI().toString()
    }

    private fun playing(viewId: Int = 0): NativeExoPlayerView {
        val view = create(viewId, mapOf("url" to manifest()))
        awaitPlaying(viewId)
        return view
    }

    @Test
    fun dashPlaysWithManifestDurationAndListsVideoTracks() {
        create(0, mapOf("url" to manifest()))
        val first = awaitPlaying(0)
        idle(1000)
        val later = states(0).last()
        // The first state is buffering, before the manifest has loaded.
        assertTrue(states(0).first()["isBuffering"] as Boolean)
        assertEquals(90_000L, later["duration"])
        // After 1000 more ms of looper time, the position must be past the one first seen while
        // playing.
        assertTrue((later["position"] as Long) > (first["position"] as Long))
        // single() requires exactly one tracksChanged event so far; it lists the four video
        // representations in manifest order, all selected.
        val listed = tracks(0).single()["tracks"] as List<*>
        assertEquals(listOf("v1", "v2", "v3", "v4"), listed.map { (it as Map<*, *>)["id"] })
        assertTrue(listed.all { (it as Map<*, *>)["type"] == "video" && it["selected"] == true })
    }

    @Test
    fun progressivePlaysWithoutDurationAndAnUnreadableUrlFails() {
        // 64 zero bytes can be opened and read but hold no container that gives a duration, so the
        // view must report 0.
        val media = folder.newFile("clip.mp4").apply { writeBytes(ByteArray(64)) }
        create(0, mapOf("url" to media.toURI().toString()))
        assertEquals(0L, awaitPlaying(0)["duration"])
        // A missing file must end in the failed state, not in an event-channel error.
        create(1, mapOf("url" to "file:///no/such/clip.mp4"))
        awaitFailed(1)
    }

    @Test
    fun clearKeyPlaysOnlyWithTheManifestsKeyId() {
        // The key id is the manifest's default_KID below with the dashes removed, 32 hex digits.
        val keyId = "0123456789abcdef0123456789abcdef"
        val key = "00112233445566778899aabbccddeeff"
        val protection = """<ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc"
            cenc:default_KID="01234567-89ab-cdef-0123-456789abcdef"/>"""
        create(0, mapOf("url" to manifest(protection), "drmKeyId" to keyId, "drmKey" to key))
        awaitPlaying(0)
        // The reversed key id no longer matches the manifest's KID, so playback must fail.
        create(1, mapOf("url" to manifest(protection), "drmKeyId" to keyId.reversed(), "drmKey" to key))
        awaitFailed(1)
        // Dropping one digit leaves a 31-digit key, which must fail as well.
        create(2, mapOf("url" to manifest(protection), "drmKeyId" to keyId, "drmKey" to key.drop(1)))
        awaitFailed(2)
        // Protected content with no key at all fails.
        create(3, mapOf("url" to manifest(protection)))
        awaitFailed(3)
        // With a query after the .mpd name, the URL must still be played as DASH and report the
        // manifest's 90 s duration.
        create(4, mapOf("url" to manifest(protection) + "?token=abc", "drmKeyId" to keyId, "drmKey" to key))
        assertEquals(90_000L, awaitPlaying(4)["duration"])
    }

    @Test
    fun pauseHoldsThePositionAndPlayGoesOnFromIt() {
        playing()
        // pause answers success(null).
        assertNull(call(0, "pause"))
        idle(100)
        val held = states(0).last()["position"] as Long
        idle(1000)
        // Over 1000 ms of looper time, the paused position must not move.
        assertEquals(held, states(0).last()["position"])
        call(0, "play")
        idle(500)
        val resumed = states(0).last()["position"] as Long
        // After play, 500 ms of looper time must move the position by 400 to 600 ms; for example,
        // a held position of 2000 must resume into 2400..2600.
        assertTrue(resumed in held + 400..held + 600)
    }

    @Test
    fun seekToMovesThePositionAndWithoutOneSeeksToZero() {
        val player = playing().player!!
        call(0, "pause")
        // The position arrives as an Int, as a Dart int does, and must come back as a Long holding
        // the same number of ms.
        call(0, "seekTo", mapOf("position" to 5000))
        assertEquals(5000L, player.x())
        // A seekTo with no arguments must go to 0.
        call(0, "seekTo")
        assertEquals(0L, player.x())
    }

    @Test
    fun setQualitySelectsTheHeightAndAutoSelectsAllAgain() {
        playing()
        // A height of 720 selects v1 and v2, both 1280x720; the following call with no height must
        // select all four again.
        call(0, "setQuality", mapOf("height" to 720))
        call(0, "setQuality")
        // drop(1) skips the tracks event from the initial load; destructuring then takes the
        // events of the two calls in order.
        val (fixed, auto) = tracks(0).drop(1).map { event ->
            (event["tracks"] as List<*>).map { it as Map<*, *> }.filter { it["selected"] == true }.map { it["id"] }
        }
        assertEquals(listOf("v1", "v2"), fixed)
        assertEquals(listOf("v1", "v2", "v3", "v4"), auto)
    }

    @Test
    fun setVolumeIsHeldWithinZeroAndOne() {
        val player = playing().player!!
        // A volume of 1.5 must be clamped to 1.0.
        call(0, "setVolume", mapOf("volume" to 1.5))
        assertEquals(1.0f, player.Z)
        call(0, "setVolume", mapOf("volume" to 0.5))
        assertEquals(0.5f, player.Z)
        assertEquals(0.5f, player.audioVolume)
        // A setVolume with no volume must restore full volume, 1.0.
        call(0, "setVolume")
        assertEquals(1.0f, player.audioVolume)
    }

    @Test
    fun disposeByTheMethodOrThePlatformStopsEverythingOnce() {
        // Each view is disposed once, through the method channel or through the platform, and then
        // again through the platform, so a second dispose must be harmless.
        for ((viewId, byMethod) in listOf(0 to true, 1 to false)) {
            val view = playing(viewId)
            val playbackThread = view.player!!.k.o.thread
            if (byMethod) assertNull(call(viewId, "dispose")) else view.dispose()
            view.dispose()
            // After dispose no further events may arrive, which is checked over 1000 ms of looper
            // time.
            val sent = events.getValue(viewId).size
            idle(1000)
            assertEquals(sent, events.getValue(viewId).size)
            assertFalse(messenger.handlers.containsKey("native_exo_player_$viewId"))
            assertFalse(messenger.handlers.containsKey("native_exo_player_events_$viewId"))
            // The playback thread must end within 2 s of real time.
            playbackThread.join(2000)
            assertFalse(playbackThread.isAlive)
        }
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        create(0, mapOf("url" to manifest()))
        // An unknown method must answer notImplemented, not an error.
        assertEquals(NOT_IMPLEMENTED, call(0, "rewind"))
    }

    private companion object {
        val NOT_IMPLEMENTED = Any()
    }
}
