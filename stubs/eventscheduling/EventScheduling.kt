// Stand-in for the event-transport library's scheduler: its registry maps names to the backends that its
// caller registered, and a kind-0 task saves its record in the store.
package eventscheduling

import eventmodel.EventDestination
import eventmodel.EventRecord
import storage.EventStore
import java.util.logging.Logger

class BackendRegistry {
    val backends = HashMap<String, Any>()

    fun backendFor(name: String?): Any? = backends[name]
}

class EventScheduler(val backendRegistry: BackendRegistry, val guard: Any?) {
    companion object {
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}

class SchedulerTask(
    private val scheduler: EventScheduler,
    private val destination: EventDestination,
    private val record: EventRecord?,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 0) (scheduler.guard as EventStore).save(destination, record)
    }
}
