// Stand-in: the player's load error policy under a short name, a plain holder.
package A2

class e_2(val minimumLoadableRetryCount: Int)
