// Stand-in for emoji2's metadata loading: the font loader reports its provider on the executor that it was
// given; it fetches no font.
package emojimetadata

import loading.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface MetadataLoader {
    fun load(callback: LoadCallback)
}

class FontMetadataLoader(private val authority: String) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        val loadOn = synchronized(lock) { checkNotNull(executor) { "No executor to load on" } }
        // Hands the provider's authority to onLoaded; emoji2 hands it the metadata read from the
        // fetched font.
        loadOn.execute { callback.onLoaded(authority) }
    }
}

/** Reports to the caller's callback, then shuts the executor down. */
class ExecutorLoadCallback(private val callback: LoadCallback?, private val executor: ThreadPoolExecutor?) :
    LoadCallback {
    override fun onLoaded(metadata: Any?) {
        try {
            callback!!.onLoaded(metadata)
        } finally {
            executor?.shutdown()
        }
    }

    override fun onFailed(error: Throwable?) {
        try {
            callback!!.onFailed(error)
        } finally {
            executor?.shutdown()
        }
    }
}
