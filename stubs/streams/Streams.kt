// Stand-in: a stream writer, a plain holder of the output stream that its caller gives it.
package streams

class StreamWriter(val output: Any?)
