// Stand-in for androidx fragment's transition classes under short names: an operation on a fragment keeps
// its running effects, and completing an effect takes it out of them.
package androidx.fragment.app

class Fragment {
    var enterTransitionCallback: Any? = null
}

/** An operation: c is its fragment. */
class E0_2(val c: Fragment) {
    val runningEffects = HashSet<e_2>()

    fun c(effect: e_2) {
        runningEffects.remove(effect)
    }
}

/** Transition info: a is its operation, o tells whether in and out are swapped. */
class n_2(val a: E0_2, val o: Boolean)

/** A transition effect on the operation of its info c. */
class e_2(val c: n_2)

abstract class x0_2

/** a is the transition support; there is none here. */
object s0_2 {
    val a: x0_2? = null
}
