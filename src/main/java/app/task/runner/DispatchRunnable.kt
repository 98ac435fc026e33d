/*
 * Runs one deferred action chosen by an integer kind, applying it to three untyped slots fixed at
 * construction. Kinds 0 through 20 each cast the slots to the types their action needs, and any
 * other value falls through to reporting a session error. The kind and the slot types must
 * therefore agree, or run throws ClassCastException. Most kinds just hand the slots to a method on
 * the named class, while kinds 1, 3, 12 and 13 carry out their own steps. Only kind 3 reads the
 * callback field, which is set only by the four-argument constructor.
 */
package app.task.runner

import android.util.Pair
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.E0_2
import androidx.fragment.app.s0_2
import androidx.fragment.app.x0_2

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue

import analytics.AnalyticsDispatcher
import backendimpl.DecoratingBackend
import callbacks.ScheduleCallback
import emoji.EmojiLoaderTask
import emojimetadata.ExecutorLoadCallback
import emojimetadata.FontMetadataLoader
import emojimetadata.MetadataLoader
import eventmodel.EventDestination
import eventmodel.EventRecord
import eventscheduling.EventScheduler
import eventscheduling.SchedulerTask
import fontconfig.EmojiConfigFactory
import forwarding.EventForwarder
import loading.LoadCallback
import media.MediaPlayerImpl
import media.PeriodInfo
import media.PlayerHost
import queueing.PeriodQueueTracker
import relay.EventRelay
import sessions.SessionEventDispatcher
import sessions.SessionEventListener
import storage.EventStore
import streams.StreamWriter
import ui.ItemData
import ui.PendingUpdate
import ui.ViewNode

import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import java.io.OutputStream
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable that carries out one of several deferred tasks, chosen by [kind],
 * on the objects it was created with.
 */
class DispatchRunnable(
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val kind: Int
) : Runnable {

    // The callback is told kind 3's outcome: null once the event is stored, else the failure
    private var callback: ScheduleCallback? = null

    /**
     * Builds a kind-3 runnable, placing scheduler, destination and record in target, arg1 and
     * arg2. This is the only place the callback is set, so a kind 3 built through the primary
     * constructor reports no outcome.
     */
    constructor(
        scheduler: EventScheduler?,
        destination: EventDestination?,
        callback: ScheduleCallback?,
        record: EventRecord?
    ) : this(scheduler, destination, record, 3) {
        this.callback = callback
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Forwards a media load event to the listener in arg1, tagged with the
                // dispatcher's window index and period key.
                val dispatcher = target as MediaEventDispatcher
                val listener = arg1
                val loadInfo = arg2 as MediaLoadInfo?
                (listener as MediaEventListener).onMediaLoadEvent(
                    dispatcher.windowIndex,
                    dispatcher.periodKey as MediaPeriodKey?,
                    loadInfo
                )
            }
            1 -> {
                val update = target as PendingUpdate
                val label = arg1 as String?
                val itemData = arg2 as ItemData
                // The node always gets the new label. The cache entry is stored only when the item
                // data yields a cached item, and it is keyed by that item data's key.
                val node = update.holder.node as ViewNode
                val controller = node.controller
                node.label = label
                val cachedItem = itemData.cachedItem()
                if (cachedItem != null) {
                    val registry = controller.registry
                    val key = itemData.key()
                    registry.cache.entries.put(key, cachedItem)
                    controller.dirty = true
                }
                // Refresh runs whether or not the cache changed; only the dirty flag differs
                // between the two cases.
                controller.refresh()
            }
            2 -> {
                val writer = target as StreamWriter
                val bytes = arg1 as ByteArray?
                try {
                    (writer.output as OutputStream).write(bytes)
                } catch (e: Exception) {
                    // Write failures are ignored
                }
            }
            3 -> {
                // These casts and the name read sit outside the try. A wrong slot type or a null
                // destination therefore throws out of run instead of reaching the callback.
                val scheduler = target as EventScheduler
                val destination = arg1 as EventDestination
                val backendName = destination.backendName
                val record = arg2 as EventRecord?
                val logger = EventScheduler.logger
                // Any failure in lookup, decoration or the guarded run is logged and told to the
                // callback, never propagated out of run.
                try {
                    val backend = scheduler.backendRegistry.backendFor(backendName)
                    // A missing backend is reported, not thrown: the callback gets an
                    // IllegalArgumentException naming the backend, and run returns normally.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as DecoratingBackend).decorate(record)
                        val guard = scheduler.guard
                        // The decorated record is wrapped in a SchedulerTask with the scheduler
                        // and destination and run through the guard. Success is reported with null
                        // only after runGuarded returns.
                        val task = SchedulerTask(scheduler, destination, decorated, 0)
                        (guard as EventStore).runGuarded(task)
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Only the exception message is logged; the exception itself goes to the
                    // callback.
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
            4 -> {
                val container = target as ViewGroup
                val view = arg1 as View?
                val transitionEffect = arg2 as androidx.fragment.app.e_2
                // endViewTransition pairs with an earlier startViewTransition on the container and
                // lets it finish removing a view it kept for a transition.
                container.endViewTransition(view)
                transitionEffect.c.a.c(transitionEffect)
            }
            5 -> {
                val inOperation = target as E0_2
                val outOperation = arg1 as E0_2
                val transitionInfo = arg2 as androidx.fragment.app.n_2
                val inFragment = inOperation.c
                val outFragment = outOperation.c
                val swapped = transitionInfo.o
                // Reading the field initializes the transition support class
                val transitionImpl: x0_2? = s0_2.a
                if (swapped) {
                    outFragment.enterTransitionCallback
                } else {
                    inFragment.enterTransitionCallback
                }
            }
            // Kinds 6 through 11 pass target, arg1 and arg2, in that order, to a Firestore helper,
            // casting each to the parameter type it takes; nothing else happens here.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                AsyncEventListener.a(
                    target as AsyncEventListener<Any?>?,
                    arg1,
                    arg2 as FirebaseFirestoreException?
                )
            }
            7 -> FirestoreClient.c(target as FirestoreClient?, arg1 as BundleReader?, arg2 as LoadBundleTask?)
            8 -> FirestoreClient.e(target as FirestoreClient?, uncheckedCast(arg1), uncheckedCast(arg2))
            9 -> FirestoreClient.i(target as FirestoreClient?, arg1 as String?, uncheckedCast(arg2))
            10 -> AsyncQueue.b(target as Runnable?, arg1 as Array<Throwable?>?, arg2 as Semaphore?)
            11 -> {
                @Suppress("UNCHECKED_CAST")
                AsyncQueue.c(
                    target as Callable<Any?>?,
                    arg1 as Executor?,
                    arg2 as TaskCompletionSource<Any?>?
                )
            }
            12 -> {
                // This local callback is a LoadCallback and shadows the field, which this kind
                // never touches.
                val loaderTask = target as EmojiLoaderTask?
                val callback = arg1 as LoadCallback?
                val executor = arg2 as ThreadPoolExecutor?
                try {
                    // A null loaderTask fails at this !! and goes to the catch like any other
                    // Throwable in the try. The missing-provider RuntimeException below is caught
                    // the same way.
                    val config = EmojiConfigFactory.create(loaderTask!!.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontLoader = config.loader as FontMetadataLoader
                    // The executor is assigned under the font loader's own lock and before load is
                    // called.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    (config.loader as MetadataLoader).load(ExecutorLoadCallback(callback, executor))
                } catch (e: Throwable) {
                    // On any failure the load callback is told and the executor is shut down. A
                    // null callback or executor makes these !! throw out of run instead.
                    callback!!.onFailed(e)
                    executor!!.shutdown()
                }
            }
            13 -> {
                val host = target as PlayerHost
                val builder = arg1 as ImmutableList.Builder<*>
                val periodKey = arg2 as MediaPeriodKey?
                val dispatcher = host.analytics
                // Worked case: a builder holding [A, B] with periodKey P sets queue to [A, B],
                // firstQueued to A and latestPeriod to P. An empty builder leaves firstQueued and
                // latestPeriod at their earlier values.
                val list = builder.build()
                val tracker = dispatcher.periodTracker
                val player = dispatcher.player
                // A null player or tracker throws NullPointerException here, before any tracker
                // field changes.
                Objects.requireNonNull(player)
                Objects.requireNonNull(tracker)
                tracker.queue = ImmutableList.copyOf(list)
                if (!list.isEmpty()) {
                    tracker.firstQueued = list[0] as MediaPeriodKey?
                    Objects.requireNonNull(periodKey)
                    tracker.latestPeriod = periodKey
                }
                // The current period is resolved from the new queue only when none is set, so an
                // existing value survives queue changes.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrent(
                        player,
                        tracker.queue as ImmutableList<*>?,
                        tracker.firstQueued as MediaPeriodKey?,
                        tracker.period as PeriodInfo?
                    )
                }
                // The tracker is updated against the player's timeline on every call, whether or
                // not the queue or the current period changed.
                tracker.update((player as MediaPlayerImpl).timeline())
            }
            14 -> {
                // Reports the error to the analytics dispatcher reached through the relay's
                // forwarder, passing an Int taken from pair.first and a MediaPeriodKey taken from
                // pair.second.
                val relay = target as EventRelay
                val pair = arg1 as Pair<*, *>
                val error = arg2 as Exception?
                ((relay.delegate as EventForwarder).collector as AnalyticsDispatcher)
                    .reportError(pair.first as Int?, pair.second as MediaPeriodKey?, error)
            }
            // Kinds 15 through 20 pass the three slots, cast only, to a Firebase Flutter plugin
            // method and add no logic of their own.
            15 -> FlutterFirebaseAuthUser.F(
                target as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp?,
                uncheckedCast(arg1),
                arg2 as Boolean?
            )
            16 -> FlutterFirebaseCorePlugin.n(
                target as FlutterFirebaseCorePlugin?,
                arg1 as FirebaseApp?,
                uncheckedCast(arg2)
            )
            17 -> FlutterFirebaseFirestorePlugin.H(
                target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                uncheckedCast(arg1),
                uncheckedCast(arg2)
            )
            18 -> FlutterFirebaseFirestorePlugin.y(
                target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                arg1 as GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest?,
                uncheckedCast(arg2)
            )
            19 -> FlutterFirebaseFirestorePlugin.L(
                target as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp?,
                arg1 as String?,
                uncheckedCast(arg2)
            )
            20 -> FlutterFirebaseMessagingPlugin.p(
                target as FlutterFirebaseMessagingPlugin?,
                uncheckedCast(arg1),
                uncheckedCast(arg2)
            )
            else -> {
                // Any kind not matched above, including negative values, lands here. It reports
                // the exception in arg2 as a session error to the listener in arg1.
                val dispatcher = target as SessionEventDispatcher
                val listener = arg1
                val error = arg2 as Exception?
                (listener as SessionEventListener).onSessionError(dispatcher.windowIndex, dispatcher.periodKey, error)
            }
        }
    }

    // Casts to whatever generic parameter type the called method expects
    @Suppress("UNCHECKED_CAST")
    private fun <T> uncheckedCast(value: Any?): T = value as T
}
