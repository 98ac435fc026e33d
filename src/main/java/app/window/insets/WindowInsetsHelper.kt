/*
 * Reads the current window's insets through the context's WindowManager and wraps them in a
 * WindowInsetsWrapper.
 */
package app.window.insets

import viewsupport.WindowInsetsWrapper

import android.content.Context
import android.view.WindowManager

object WindowInsetsHelper {
    /**
     * getCurrentWindowMetrics exists only from API level 30 onward.
     */
    fun computeInsets(context: Context): WindowInsetsWrapper {
        // Read current window metrics from the context's WindowManager
        val windowInsets = context.getSystemService(WindowManager::class.java)
            .currentWindowMetrics
            .windowInsets
        return WindowInsetsWrapper.wrap(null, windowInsets)
    }
}
