// Stand-in for the event-transport library's schedule callback, which its caller supplies.
package callbacks

interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
