// Stand-in for the event-transport library's store: it keeps the saved events and runs tasks under its lock.
package storage

import eventmodel.EventDestination
import eventmodel.EventRecord

class EventStore {
    private val lock = Any()
    val saved = ArrayList<Pair<EventDestination, EventRecord?>>()

    fun runGuarded(task: Runnable) = synchronized(lock) { task.run() }

    fun save(destination: EventDestination, record: EventRecord?) {
        saved.add(destination to record)
    }
}
