// Stand-in for Firebase's app class, and, under a short name, the player's error event for a release that
// timed out.
package com.google.firebase

import f2.ListenerSet
import media.PlayerEventListener
import java.util.concurrent.TimeoutException

class FirebaseApp(val name: String)

class c_2(kind: Int) : ListenerSet.Event {
    override fun invoke(listener: PlayerEventListener) =
        listener.onPlayerError(TimeoutException("Player release timed out"))
}
