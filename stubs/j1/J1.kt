// Stand-in for the player's ClearKey DRM session manager: it decrypts nothing, but opens a session only for
// a key id that the licence from its callback holds.
package j1

import A2.e_2
import Y.a_2
import org.json.JSONObject
import java.util.Base64
import java.util.UUID

class h_2(
    val uuid: UUID, private val callback: a_2, headers: HashMap<String, String>, multiSession: Boolean,
    clearTrackTypes: IntArray, playClearSamples: Boolean, retryPolicy: e_2
) {
    /** Throws unless the licence holds a key whose kid is this key id (hex, dashes allowed) in base64url. */
    fun open(keyId: String) {
        val hex = keyId.replace("-", "")
        val bytes = ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
        val kid = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        val keys = JSONObject(String(callback.bytes)).getJSONArray("keys")
        check((0 until keys.length()).any { keys.getJSONObject(it).optString("kid") == kid }) {
            "The licence holds no key for $keyId"
        }
    }
}
