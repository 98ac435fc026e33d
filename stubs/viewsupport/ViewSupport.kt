// Stand-in for androidx core's window insets wrapper: it keeps the platform insets.
package viewsupport

import android.view.View
import android.view.WindowInsets

class WindowInsetsWrapper private constructor(val insets: WindowInsets) {
    companion object {
        /**
         * The view argument is ignored here, unlike androidx, which reads root insets from it.
         */
        fun wrap(view: View?, insets: WindowInsets) = WindowInsetsWrapper(insets)
    }
}
