// Stand-in: an event relay, a plain holder of the object it hands events to.
package relay

class EventRelay(val delegate: Any?)
