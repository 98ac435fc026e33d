// Stand-in for the player's data source factory: it opens file: and http(s): URLs.
package B0

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class c_2(context: Context, kind: Int) {
    fun open(uri: Uri): InputStream = when (uri.scheme) {
        "file" -> FileInputStream(uri.path)
        "http", "https" -> URL(uri.toString()).openStream()
        else -> throw IOException("Unsupported URL: $uri")
    }
}
