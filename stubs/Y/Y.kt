// Stand-in: the player's local DRM callback under a short name; it holds the licence bytes.
package Y

class a_2(val bytes: ByteArray)
