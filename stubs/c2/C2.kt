// Stand-in for the player's track selection under short names: parameters bound the video formats that
// are selected by width, height and bitrate.
package c2

import android.media.Spatializer
import media.TrackFormat

class k_2 : Spatializer.OnSpatializerStateChangedListener {
    override fun onSpatializerEnabledChanged(spatializer: Spatializer, enabled: Boolean) {}

    override fun onSpatializerAvailableChanged(spatializer: Spatializer, available: Boolean) {}
}

class p {
    val c = Any()
    var h: H2.j_2? = null
    var a: Any? = null
    var b: Any? = null
}

/** a, b, d: the maximum width, height and bitrate; e, f, h: the minimum ones. */
class i_2(
    val a: Int = Int.MAX_VALUE, val b: Int = Int.MAX_VALUE, val d: Int = Int.MAX_VALUE,
    val e: Int = 0, val f: Int = 0, val h: Int = 0
) {
    constructor(builder: h_2) : this(builder.a, builder.b, builder.d, builder.e, builder.f, builder.h)

    fun allows(format: TrackFormat) =
        format.width in e..a && format.height in f..b && format.bitrate in h..d
}

class h_2(parameters: i_2) {
    var a = parameters.a
    var b = parameters.b
    var d = parameters.d
    var e = parameters.e
    var f = parameters.f
    var h = parameters.h
}
