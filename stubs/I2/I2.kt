// Stand-in: the short names under which the player code reaches Guava's immutable list.
package I2

import com.google.common.collect.ImmutableList

class G_2(items: ImmutableList<Any>) : List<Any> by items {
    val d get() = size

    companion object {
        fun s(item: Any) = G_2(ImmutableList.of(item))
    }
}

object U_2 { val e: ImmutableList<Any> = ImmutableList.of() }
