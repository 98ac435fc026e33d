// Stand-in for the player's utilities (checks, logging, handler wrapper, listener set) under short names.
package f2

import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import media.PlayerEventListener
import java.util.concurrent.CopyOnWriteArraySet

object a_2 {
    fun k(condition: Boolean) = check(condition)

    fun <T> l(value: T?): T = checkNotNull(value)

    fun y(tag: String, message: String) {
        Log.i(tag, message)
    }
}

object D_2 {
    val a = Build.VERSION.SDK_INT
    val e: String = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a

    /** Milliseconds to microseconds; an unset time stays unset. */
    fun J(timeMs: Long) = if (timeMs == e1.g_2.TIME_UNSET || timeMs == Long.MIN_VALUE) timeMs else timeMs * 1000

    fun h(value: Float, min: Float, max: Float) = maxOf(min, minOf(value, max))
}

class A_2(val a: Handler) {
    fun a(what: Int, obj: Any?) = PendingMessage(a.obtainMessage(what, obj))

    fun c(runnable: Runnable) = a.post(runnable)

    fun d(what: Int) = a.sendEmptyMessage(what)

    class PendingMessage(private val message: Message) {
        fun b() = message.sendToTarget()
    }
}

/** The player's listeners; once released, it keeps none and sends nothing. */
class ListenerSet {
    fun interface Event {
        fun invoke(listener: PlayerEventListener)
    }

    private val listeners = CopyOnWriteArraySet<PlayerEventListener>()
    private var released = false

    fun a(listener: PlayerEventListener) {
        if (!released) listeners.add(listener)
    }

    fun e(eventFlag: Int, event: Event) {
        if (!released) listeners.forEach(event::invoke)
    }

    fun d() {
        released = true
        listeners.clear()
    }
}
