// Stand-in for the event-transport library's model: where an event goes, and the event.
package eventmodel

class EventDestination(val backendName: String?)

class EventRecord(val payload: Any?)
