// Stand-in: the player's group of text cues under a short name; b is the empty one.
package S1

class c_2 {
    companion object {
        val b = c_2()
    }
}
