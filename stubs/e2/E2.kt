// Stand-in for the player's bandwidth meter under short names: it only keeps its listeners.
package e2

import android.os.Handler
import java.util.concurrent.CopyOnWriteArrayList

interface f_2

class u_2 : f_2 {
    val b = EventDispatcher()
}

class EventDispatcher {
    val a = CopyOnWriteArrayList<e_2>()
}

/** A listener and the handler it is told on; c marks it released. */
class e_2(val a: Handler, val b: Any?) {
    var c = false
}
