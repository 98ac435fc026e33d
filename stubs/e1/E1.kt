// Stand-in for the player core (the builder, the player, its playback thread and media item holders) under
// short names. It decodes and renders nothing: sources are read on the playback thread to learn their
// duration and tracks, and the position is a clock that runs while the player is ready and playing.
package e1

import android.content.Context
import android.media.AudioTrack
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Surface
import c2.i_2
import com.google.common.collect.ImmutableList
import e2.f_2
import f2.A_2
import f2.ListenerSet
import H1.i0_2
import H1.l_2
import media.MediaPlayerImpl
import media.Timeline
import media.TrackGroup
import media.TrackGroupInfo
import media.TrackInfo
import java.util.Random
import java.util.UUID
import java.util.function.Supplier

object g_2 {
    const val TIME_UNSET = -9223372036854775807L
    val c: UUID = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e")
}

class q(val context: Context) {
    /** Supplies the media source factory; progressive sources when unset. */
    var d: Supplier<*>? = null
    var r = false
}

class S_2
class U_2(clipping: S_2)
class V_2 {
    var a: UUID? = null
    var b: Uri? = null
}
class W_2(builder: V_2)
class X_2(targetOffsetMs: Long, minOffsetMs: Long, maxOffsetMs: Long, minSpeed: Float, maxSpeed: Float)
class Y_2(
    val uri: Uri, mimeType: String?, drm: W_2?, ads: Any?, streamKeys: List<*>, cacheKey: String?,
    subtitles: List<*>, tag: Any?
)
class Z { companion object { val c = Z() } }
class f0_2 { companion object { val N = f0_2() } }
class d0_2(mediaId: String, clipping: U_2, val localConfiguration: Y_2?, live: X_2, metadata: f0_2, request: Z)
class P_2 : IllegalStateException()
object L_2 { val b = LinkedHashSet<String>() }

class p0_2(val a: H1.a_2, lazyPreparation: Boolean) {
    val b = Any()
}
class D_2(val a: Any?, val b: Timeline)
class G_2(val a: List<p0_2>, order: i0_2, windowIndex: Int, positionUs: Long)

class D0_2(holders: List<D_2>, private val order: i0_2) : Timeline(holders.map { it.a }) {
    val d = uids.size

    fun a(shuffled: Boolean) = if (p()) -1 else if (shuffled) order.b[0] else 0
}

class PeriodId(val a: Any)

data class t0_2(
    val a: Timeline, val b: PeriodId, val e: Int, val m: Int = 0, val o: Boolean = false,
    var p: Long = 0, var q: Long = 0, val r: Long = 0
) {
    fun g(state: Int) = copy(e = state)

    fun a() = copy(o = false)

    fun b(id: PeriodId) = copy(b = id)
}

/** Audio focus: none is requested, so there is none to give up. */
class c_2 {
    var c: Any? = null
    val e = 1f

    fun a() {}
}

class u_2(private val volume: Float) : ListenerSet.Event {
    override fun invoke(listener: media.PlayerEventListener) = listener.onVolumeChanged(volume)
}

class E_2(builder: q) : MediaPlayerImpl {
    val l = ListenerSet()
    val q = (builder.d ?: l_2(H1.ProgressiveMediaSource.Factory(B0.c_2(builder.context, 28)), 1)).get()
        as H1.MediaSourceFactory
    val p = false
    val F = false
    var G = 0
    val o = ArrayList<D_2>()
    var L = i0_2(IntArray(0), Random())
    var g0 = t0_2(Timeline(emptyList()), PeriodId(Any()), 1)
    val i = A_2(Handler(Looper.getMainLooper()))
    val k = K_2(this)
    var O: AudioTrack? = null
    val A = c_2()
    val z = c_2()
    val t: f_2 = e2.u_2()
    val r = f1.d_2()
    val h = c2.p()
    var Q: Surface? = null
    var b0 = S1.c_2.b
    var Z = 1f
    var audioVolume = 1f
    private var parameters = i_2()
    private var playWhenReady = false
    private var window = 0
    private var durationMs = g_2.TIME_UNSET
    private var trackGroups = emptyList<TrackGroup>()
    private var basePositionMs = 0L
    private var baseTimeMs = 0L

    init {
        r.player = this
        r.m = i
        (t as e2.u_2).b.a.add(e2.e_2(i.a, r))
    }

    /** The stand-in is used from the main thread only, so there is nothing to verify. */
    fun Y() {}

    override fun timeline() = g0.a

    override fun w() = window

    fun B(info: t0_2) = window

    fun C() = durationMs

    fun D() = playWhenReady

    fun E() = g0.e

    fun G() = parameters

    /** Where the position stops: the duration, where that is known. */
    private val endMs get() = if (durationMs == g_2.TIME_UNSET) Long.MAX_VALUE else durationMs

    fun x(): Long {
        val playedMs = if (E() == 3 && playWhenReady) SystemClock.elapsedRealtime() - baseTimeMs else 0L
        return minOf(basePositionMs + playedMs, endMs)
    }

    fun y(info: t0_2) = info.r

    fun J(timeline: Timeline, windowIndex: Int, positionMs: Long) = Pair(windowIndex, positionMs)

    fun I(info: t0_2, timeline: Timeline, position: Pair<Int, Long>) =
        info.copy(a = timeline, b = PeriodId(timeline.uid(position.first) ?: Any()))

    fun W(
        info: t0_2, timelineReason: Int, playReason: Int, discontinuity: Boolean, discontinuityReason: Int,
        discontinuityPositionUs: Long, itemTransitionReason: Int, repeated: Boolean
    ) = update(info)

    private fun moveTo(positionMs: Long) {
        basePositionMs = positionMs
        baseTimeMs = SystemClock.elapsedRealtime()
    }

    private fun update(info: t0_2) {
        moveTo(x())
        val changed = info.e != g0.e
        g0 = info
        if (changed) l.e(4) { it.onStateChanged(info.e) }
    }

    /** Prepares: buffering until the playback thread has read every source. */
    fun L() {
        if (g0.e != 1) return
        update(g0.g(2))
        l.e(3) { it.onLoadingChanged(true) }
        k.m.d(0)
    }

    internal fun prepared(duration: Long, groups: List<TrackGroup>) {
        durationMs = duration
        trackGroups = groups
        update(g0.g(3))
        l.e(3) { it.onLoadingChanged(false) }
        S(parameters)
    }

    internal fun failed(error: Exception) {
        update(g0.g(1))
        l.e(3) { it.onLoadingChanged(false) }
        l.e(10) { it.onPlayerError(error) }
    }

    fun Q(play: Boolean) {
        moveTo(x())
        playWhenReady = play
    }

    fun k(windowIndex: Int, positionMs: Long, repeated: Boolean) {
        window = windowIndex
        moveTo(positionMs.coerceIn(0L, endMs))
    }

    /** Selects each video format that the parameters allow, and every other one. */
    fun S(params: i_2) {
        parameters = params
        val infos = trackGroups.map { group ->
            TrackGroupInfo(group, BooleanArray(group.formats.size) { group.type != 2 || params.allows(group.formats[it]) })
        }
        l.e(2) { it.onTracksChanged(TrackInfo(ImmutableList.copyOf(infos))) }
    }

    /** Sends a message to the renderers: with none, the audio volume (type 1, message 2) is kept. */
    fun O(payload: Any?, trackType: Int, messageType: Int) {
        if (trackType == 1 && messageType == 2) audioVolume = payload as Float
    }

    /** No video output is attached, so there are no surface callbacks to remove. */
    fun N() {}
}

/** The internal player: it reads the sources on its own playback thread and posts the outcome to the player. */
class K_2(private val player: E_2) : Handler.Callback {
    val o: Looper = HandlerThread("ExoPlayer:Playback").apply { start() }.looper
    val m = A_2(Handler(o, this))
    val z = 500L
    var D_3 = false
    private var holders = emptyList<p0_2>()

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            17 -> holders = (msg.obj as G_2).a
            0 -> prepare()
            7 -> {
                synchronized(this) {
                    D_3 = true
                    (this as Object).notifyAll()
                }
                o.quit()
            }
        }
        return true
    }

    private fun prepare() {
        val outcome = try {
            val infos = holders.map { it.a.prepare() }
            val unknown = infos.any { it.first == g_2.TIME_UNSET }
            val duration = if (unknown) g_2.TIME_UNSET else infos.sumOf { it.first }
            Runnable { player.prepared(duration, infos.flatMap { it.second }) }
        } catch (e: Exception) {
            Runnable { player.failed(e) }
        }
        player.i.c(outcome)
    }

    /** Waits on this lock until the condition holds or the timeout passes. */
    @Synchronized
    fun f0(condition: Supplier<*>, timeoutMs: Long) {
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        var leftMs = timeoutMs
        while (condition.get() != true && leftMs > 0) {
            (this as Object).wait(leftMs)
            leftMs = (deadline - System.nanoTime()) / 1_000_000
        }
    }
}
