// Stand-in for the player's view: an empty frame that keeps its player; it renders nothing.
package d2

import android.content.Context
import android.widget.FrameLayout

class E_2(context: Context) : FrameLayout(context) {
    var shownPlayer: e1.E_2? = null
        private set
    var controllerShown = true
        private set

    fun setUseController(useController: Boolean) {
        controllerShown = useController
    }

    fun setPlayer(player: e1.E_2?) {
        shownPlayer = player
    }
}
