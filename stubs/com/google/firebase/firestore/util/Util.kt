// Stand-in for the Firestore client's async queue helpers.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

class AsyncQueue {
    companion object {
        /** Runs the task, keeps what it throws in the first slot and releases the semaphore. */
        fun b(task: Runnable?, failure: Array<Throwable?>?, done: Semaphore?) {
            try {
                task!!.run()
            } catch (t: Throwable) {
                failure!![0] = t
            } finally {
                done!!.release()
            }
        }

        /** Runs the callable on the executor and completes the source with its result or exception. */
        fun <T> c(callable: Callable<T>?, executor: Executor?, source: TaskCompletionSource<T>?) {
            executor!!.execute {
                try {
                    source!!.setResult(callable!!.call())
                } catch (e: Exception) {
                    source!!.setException(e)
                }
            }
        }
    }
}
