// Stand-in: an event forwarder, a plain holder of the collector it forwards to.
package forwarding

class EventForwarder(val collector: Any?)
