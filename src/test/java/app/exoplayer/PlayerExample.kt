/*
 * Runs one view by hand from system properties. url, drmKeyId and drmKey become the creation
 * arguments, and every event is printed. The calls property holds method calls separated by
 * semicolons, each a method name followed by name=value words. After each call the run lets 500 ms
 * pass, so calls = "pause; seekTo position=5000; play" prints each answer followed by the events
 * that call causes.
 */
package app.exoplayer

import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part of the README's example. */
@RunWith(RobolectricTestRunner::class)
class PlayerExample {
    /** Lets the main looper and the playback thread run for about this long. */
    private fun pass(ms: Long) = repeat((ms / 100).toInt()) {
        // Both clocks advance: idling moves the main looper's clock and sleeping lets real time
        // pass, so the playback thread keeps up. A pass of 1000 ms makes ten rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val messenger = BinaryMessenger()
        val registry = PlatformViewRegistry()
        NativeExoPlayerPlugin().onAttachedToEngine(FlutterPluginBinding(context, messenger, registry))
        // A property that is not set goes into the arguments as null.
        val args = listOf("url", "drmKeyId", "drmKey").associateWith { System.getProperty(it) }
        registry.factories.getValue("native_exo_player").create(context, 0, args)
        (messenger.handlers["native_exo_player_events_0"] as EventChannel.StreamHandler).onListen(null,
            object : EventChannel.EventSink {
                override fun success(event: Any?) = println("event: $event")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("event error: $errorCode $errorMessage")
                override fun endOfStream() = println("end of events")
            })
        pass(1000)
        // Empty pieces, such as the one after a trailing semicolon, are skipped.
        for (call in System.getProperty("calls").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val words = call.split(Regex("\\s+"))
            // Each word after the method name must contain =; limit 2 keeps any later = signs
            // inside the value.
            val arguments = words.drop(1).associate { word ->
                val (name, value) = word.split('=', limit = 2)
                // Values are parsed as Long first, then as Double, and otherwise stay strings:
                // position=5000 gives 5000L, and volume=0.5 gives 0.5.
                name to (value.toLongOrNull() ?: value.toDoubleOrNull() ?: value)
            }
            // A disposed view has no handler left, as with a real host.
            val handler = messenger.handlers["native_exo_player_0"] as MethodChannel.MethodCallHandler?
            handler?.onMethodCall(MethodCall(words[0], arguments), object : MethodChannel.Result {
                override fun success(result: Any?) = println("$call -> success($result)")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("$call -> error($errorCode)")
                override fun notImplemented() = println("$call -> notImplemented")
            }) ?: println("$call -> no handler")
            pass(500)
        }
    }
}
