// Stand-in: the player's spatializer wrapper under a short name; c is the Spatializer, d its handler and
// e its state listener, all unset where there is none.
package H2

class j_2 {
    var c: Any? = null
    var d: Any? = null
    var e: Any? = null
}
