/*
 * Checks that computeInsets, given the application context, wraps insets equal to the window
 * manager's current window metrics insets, which are read the same way here.
 */
package app.window.insets

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WindowInsetsHelperTest {
    @Test
    fun computeInsetsWrapsTheWindowsCurrentInsets() {
        val context = RuntimeEnvironment.getApplication()
        val current = context.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets
        assertEquals(current, WindowInsetsHelper.computeInsets(context).insets)
    }
}
