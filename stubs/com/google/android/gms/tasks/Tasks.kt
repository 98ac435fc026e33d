// Stand-in for the Tasks library: a task that its completion source completes once.
package com.google.android.gms.tasks

/**
 * Keeps no completion listeners, unlike the Tasks library's Task.
 */
open class Task<T> {
    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set

    fun complete(value: T?, error: Exception?) {
        check(!isComplete) { "Task is already complete" }
        result = value
        exception = error
        isComplete = true
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T?) = task.complete(result, null)

    fun setException(e: Exception) = task.complete(null, e)
}
