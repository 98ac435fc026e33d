// Stand-in for the player's media sources under short names. A source reads its media on the playback
// thread only to learn the duration and the track groups; progressive sources know no container.
package H1

import android.net.Uri
import e1.K_2
import e1.d0_2
import e1.g_2
import media.Timeline
import media.TrackGroup
import java.util.Random
import java.util.function.Supplier

/** The one placeholder period that a source stands for until it is prepared. */
class t_2 : Timeline(listOf(Any()))

abstract class a_2 {
    val t = t_2()

    /** Reads the media: its duration in ms, or TIME_UNSET, and its track groups. */
    abstract fun prepare(): Pair<Long, List<TrackGroup>>
}

interface MediaSourceFactory {
    fun a(item: d0_2): a_2
}

class ProgressiveMediaSource(private val dataSource: B0.c_2, private val uri: Uri) : a_2() {
    override fun prepare(): Pair<Long, List<TrackGroup>> {
        dataSource.open(uri).use { it.read() }
        return Pair(g_2.TIME_UNSET, emptyList())
    }

    class Factory(private val dataSource: B0.c_2) : MediaSourceFactory {
        override fun a(item: d0_2) = ProgressiveMediaSource(dataSource, item.localConfiguration!!.uri)
    }
}

/** The shuffle order: b lists the indices in play order; a new one is appended after the others. */
class i0_2(val b: IntArray, val a: Random) {
    fun a(count: Int) = i0_2(b + IntArray(count) { b.size + it }, a)
}

/** Kind 1 supplies the object that it holds; kind 2 tells whether the internal player it holds is released. */
class l_2(private val target: Any?, private val kind: Int) : Supplier<Any?> {
    override fun get(): Any? = if (kind == 2) (target as K_2).D_3 else target
}
