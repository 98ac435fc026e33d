/*
 * Checks what DispatchRunnable does for each kind it is built with. The int picks the action, and
 * the target and the two arguments are what that action works on. The kinds range from media and
 * session events through view updates, stream writes, transitions and emoji font loading to
 * Firestore and auth callbacks. Each runnable is built and run at once on the test thread, so its
 * effects can be asserted right after. The emoji test waits up to 5 s on a queue for results that
 * its executor delivers.
 */
package app.task.runner

import analytics.AnalyticsDispatcher
import analytics.AnalyticsListener
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.E0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2
import backendimpl.DecoratingBackend
import callbacks.ScheduleCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import emoji.EmojiLoaderTask
import eventmodel.EventDestination
import eventmodel.EventRecord
import eventscheduling.BackendRegistry
import eventscheduling.EventScheduler
import forwarding.EventForwarder
import fontconfig.EmojiConfigFactory
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import loading.LoadCallback
import media.MediaPlayerImpl
import media.PlayerHost
import media.Timeline
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import relay.EventRelay
import sessions.SessionEventDispatcher
import sessions.SessionEventListener
import storage.EventStore
import streams.StreamWriter
import ui.Controller
import ui.Holder
import ui.ItemData
import ui.PendingUpdate
import ui.ViewNode
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    /**
     * A single period key is shared by several tests so that its identity can be asserted.
     */
    private val key = MediaPeriodKey()
    /**
     * A single exception instance, so assertSame can check that it is passed on unwrapped.
     */
    private val error = IllegalStateException("boom")

    /**
     * Builds the runnable and runs it synchronously.
     */
    private fun run(target: Any?, arg1: Any?, arg2: Any?, kind: Int) = DispatchRunnable(target, arg1, arg2, kind).run()

    @Test
    fun mediaLoadEventGoesToTheListenerWithTheDispatchersWindowAndPeriod() {
        val info = MediaLoadInfo()
        val heard = ArrayList<Any?>()
        val listener = object : MediaEventListener {
            override fun onMediaLoadEvent(windowIndex: Int, periodKey: MediaPeriodKey?, loadInfo: MediaLoadInfo?) {
                heard.addAll(listOf(windowIndex, periodKey, loadInfo))
            }
        }
        // Kind 0: window 3 and the period come from the dispatcher target, the listener is arg1
        // and the load info is arg2.
        run(MediaEventDispatcher(3, key), listener, info, 0)
        assertEquals(listOf(3, key, info), heard)
    }

    @Test
    fun pendingUpdateLabelsTheNodeAndCachesOnlyAnItemThatIsThere() {
        // Runs once with an item present and once with none.
        for (item in listOf("item", null)) {
            val node = ViewNode(Controller())
            // Kind 1: the node takes the label, and the controller's cache gains key -> item only
            // when cachedItem is not null. Either way the controller must end not dirty.
            run(PendingUpdate(Holder(node)), "label", object : ItemData {
                override fun cachedItem() = item
                override fun key() = "key"
            }, 1)
            assertEquals("label", node.label)
            assertEquals(if (item == null) emptyMap() else mapOf("key" to item), node.controller.registry.cache.entries)
            assertFalse(node.controller.dirty)
        }
    }

    @Test
    fun streamWriterWritesTheBytesAndSwallowsAFailure() {
        val output = ByteArrayOutputStream()
        // Kind 2 writes the bytes. A null array must neither throw nor write anything, so the
        // output stays 1, 2.
        run(StreamWriter(output), byteArrayOf(1, 2), null, 2)
        run(StreamWriter(output), null, null, 2)
        assertArrayEquals(byteArrayOf(1, 2), output.toByteArray())
    }

    @Test
    fun scheduledEventIsStoredDecoratedAndAnUnknownOrFailingBackendIsLoggedAndReported() {
        val store = EventStore()
        val decorated = EventRecord("decorated")
        val registry = BackendRegistry()
        registry.backends["good"] = object : DecoratingBackend {
            override fun decorate(record: EventRecord?) = decorated
        }
        registry.backends["bad"] = object : DecoratingBackend {
            override fun decorate(record: EventRecord?): EventRecord? = throw error
        }
        val warnings = ArrayList<String>()
        // Collects the scheduler's log messages so the warnings can be compared in order.
        EventScheduler.logger.addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                warnings += record.message
            }
            override fun flush() {}
            override fun close() {}
        })
        val scheduler = EventScheduler(registry, store)
        val destination = EventDestination("good")
        val outcomes = ArrayList<Exception?>()
        val callback = object : ScheduleCallback {
            override fun onSchedule(error: Exception?) {
                outcomes += error
            }
        }
        // The four-argument constructor carries the scheduler, the destination, the callback and
        // the raw record.
        DispatchRunnable(scheduler, destination, callback, EventRecord("raw")).run()
        DispatchRunnable(scheduler, EventDestination("missing"), callback, EventRecord("raw")).run()
        DispatchRunnable(scheduler, EventDestination("bad"), callback, EventRecord("raw")).run()
        // Only the good backend stores anything, and it stores the decorated record with its
        // destination, not the raw one.
        assertEquals(listOf(destination to decorated), store.saved)
        assertEquals(listOf("Transport backend 'missing' is not registered", "Error scheduling event boom"), warnings)
        // Success reports a null error. An unknown backend gives an IllegalArgumentException with
        // the logged text, and a throwing backend hands on its own exception.
        assertNull(outcomes[0])
        assertEquals("Transport backend 'missing' is not registered", (outcomes[1] as IllegalArgumentException).message)
        assertSame(error, outcomes[2])
    }

    @Test
    fun transitionEndCompletesTheEffect() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        // Kind 4 takes the container, the view and then the effect. Completing removes the effect
        // from its operation's running effects, which it reaches through e_2.c and then n_2.a.
        val operation = E0_2(Fragment())
        val effect = e_2(n_2(operation, false))
        operation.runningEffects += effect
        run(container, View(container.context), effect, 4)
        assertTrue(operation.runningEffects.isEmpty())
    }

    @Test
    fun emojiLoadingReportsTheProviderOrFailsWithoutOne() {
        val context = RuntimeEnvironment.getApplication()
        val results = LinkedBlockingQueue<Any?>()
        val callback = object : LoadCallback {
            override fun onLoaded(metadata: Any?) {
                results += metadata
            }
            override fun onFailed(error: Throwable?) {
                results += error?.message
            }
        }
        // Each case gets a fresh single-thread executor, since the test checks that each one shuts
        // down.
        fun executor() = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

        val without = executor()
        // Kind 12: when no provider resolves the font intent, the callback fails with this message
        // and the executor is shut down.
        run(EmojiLoaderTask(context), callback, without, 12)
        assertEquals("EmojiCompat font provider not available on this device.", results.poll(5, TimeUnit.SECONDS))
        assertTrue(without.isShutdown)

        // A provider that resolves the intent makes its authority the loaded metadata.
        val provider = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts.emoji" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(EmojiConfigFactory.ACTION_LOAD_EMOJI_FONT), provider)
        val with = executor()
        run(EmojiLoaderTask(context), callback, with, 12)
        assertEquals("fonts.emoji", results.poll(5, TimeUnit.SECONDS))
        // The executor must also terminate after a successful load.
        assertTrue(with.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test
    fun periodQueueUpdateKeepsTheEarlierPeriodsForAnEmptyListAndResolvesTheCurrentOne() {
        val queued = MediaPeriodKey()
        val timeline = Timeline(listOf(key))
        val analytics = AnalyticsDispatcher()
        analytics.player = object : MediaPlayerImpl {
            override fun timeline() = timeline
            override fun w() = 0
        }
        val tracker = analytics.periodTracker
        // Kind 13: the builder's periods become the queue and the first of them stays as
        // firstQueued. The key argument becomes the current period, alongside the player's
        // timeline.
        run(PlayerHost(analytics), ImmutableList.builder<Any>().add(queued).add(key), key, 13)
        assertEquals(listOf(queued, key), tracker.queue)
        assertSame(queued, tracker.firstQueued)
        assertSame(key, tracker.currentPeriod)
        assertSame(timeline, tracker.timeline)
        // An empty list with no current period empties the queue but keeps firstQueued, and the
        // earlier key stays as latestPeriod.
        run(PlayerHost(analytics), ImmutableList.builder<Any>(), null, 13)
        assertEquals(emptyList<Any>(), tracker.queue)
        assertSame(queued, tracker.firstQueued)
        assertSame(key, tracker.latestPeriod)
    }

    @Test
    fun relayedErrorReachesTheAnalyticsListeners() {
        val analytics = AnalyticsDispatcher()
        val heard = ArrayList<Any?>()
        analytics.listeners += object : AnalyticsListener {
            override fun onError(windowIndex: Int?, periodKey: Any?, error: Exception?) {
                heard.addAll(listOf(windowIndex, periodKey, error))
            }
        }
        // Kind 14: the Pair splits into window index 2 and the period key, which reach the
        // listeners of the relay's dispatcher along with the error.
        run(EventRelay(EventForwarder(analytics)), Pair(2, key), error, 14)
        assertEquals(listOf(2, key, error), heard)
    }

    @Test
    fun sessionErrorGoesToTheListenerWithTheDispatchersWindowAndPeriod() {
        val heard = ArrayList<Any?>()
        val listener = object : SessionEventListener {
            override fun onSessionError(windowIndex: Int, periodKey: Any?, error: Exception?) {
                heard.addAll(listOf(windowIndex, periodKey, error))
            }
        }
        // Kind 99: window 5 and the period come from the dispatcher target, and the error from
        // arg2.
        run(SessionEventDispatcher(5, key), listener, error, 99)
        assertEquals(listOf(5, key, error), heard)
    }

    @Test
    fun clientAndPluginHelpersHandTheirValuesOnInOrder() {
        val heard = ArrayList<Any?>()
        val listener = AsyncEventListener(object : EventListener<Any?> {
            override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
                heard.addAll(listOf(value, error))
            }
        })
        val failure = FirebaseFirestoreException("denied")
        // Kind 6: the value and the error reach the wrapped listener as given.
        run(listener, "snapshot", failure, 6)
        // Once the listener is muted, kind 6 delivers nothing, so "muted" never appears in heard.
        listener.muted = true
        run(listener, "muted", null, 6)
        val reader = BundleReader()
        val bundleTask = LoadBundleTask()
        // Kind 7: the reader becomes the bundle task's result, with no exception.
        run(null, reader, bundleTask, 7)
        heard.add(bundleTask.result)
        val sources = List(6) { TaskCompletionSource<Any?>() }
        // Kinds 8 and 9 set arg1 as the result of the source passed in arg2.
        run(null, "document", sources[0], 8)
        run(null, "name", sources[1], 9)
        val thrown = arrayOfNulls<Throwable>(1)
        val done = Semaphore(0)
        // Kind 10: the runnable's throw is caught into slot 0 and the semaphore is released once,
        // leaving 1 permit.
        run(Runnable { throw error }, thrown, done, 10)
        heard.addAll(listOf(thrown[0], done.availablePermits()))
        // Kind 11: the callable runs through the executor, and its value or its exception
        // completes the source.
        run(Callable { "called" }, Executor { it.run() }, sources[2], 11)
        run(Callable { throw error }, Executor { it.run() }, sources[3], 11)
        val app = FirebaseApp("app")
        // Kinds 16 and 20 also hand arg1 to their source; the line below reads each source's
        // result or, failing that, its exception.
        run(null, app, sources[4], 16)
        run(null, "message", sources[5], 20)
        heard.addAll(sources.map { it.task.result ?: it.task.exception })
        val authResult = object : GeneratedAndroidFirebaseAuth.Result<Boolean?> {
            override fun success(result: Boolean?) {
                heard.add(result)
            }
        }
        // Kind 15 passes true to the auth result.
        run(null, authResult, true, 15)
        val result = object : GeneratedAndroidFirebaseFirestore.Result<Any?> {
            override fun success(result: Any?) {
                heard.add(result)
            }
        }
        val request = GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest()
        // Kinds 17, 18 and 19 pass arg1 to the Firestore result.
        run(null, "settings", result, 17)
        run(null, request, result, 18)
        run(null, "path", result, 19)
        // heard must hold every value in the order the runs happened, with nothing from the muted
        // run.
        assertEquals(
            listOf(
                "snapshot", failure, reader, error, 1,
                "document", "name", "called", error, app, "message",
                true, "settings", request, "path"
            ),
            heard
        )
        // The bundle task must have completed with a result only.
        assertNull(bundleTask.exception)
    }
}
