// Stand-in for emoji2's load callback, which its caller supplies.
package loading

interface LoadCallback {
    fun onLoaded(metadata: Any?)
    fun onFailed(error: Throwable?)
}
