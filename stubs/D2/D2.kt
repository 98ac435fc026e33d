// Stand-in: the player's DRM session manager provider under a short name; it provides the manager it holds.
package D2

class m_2(private val manager: Any?, kind: Int) {
    fun get() = manager
}
