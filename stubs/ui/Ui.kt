// Stand-in for a plain view tree: a node with a label and a controller whose registry caches items.
package ui

class PendingUpdate(val holder: Holder)

class Holder(val node: Any?)

class ViewNode(val controller: Controller) {
    var label: String? = null
}

class Controller {
    val registry = Registry()
    var dirty = false
    /** Redraws the controller, which clears dirty. */
    fun refresh() {
        dirty = false
    }
}

class Registry {
    val cache = Cache()
}

class Cache {
    val entries = HashMap<Any?, Any?>()
}

interface ItemData {
    fun cachedItem(): Any?
    fun key(): Any?
}
