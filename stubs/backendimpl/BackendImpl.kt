// Stand-in for the event-transport library's backend, which its caller supplies.
package backendimpl

import eventmodel.EventRecord

interface DecoratingBackend {
    fun decorate(record: EventRecord?): EventRecord?
}
