// Stand-in for an immutable list library: a list that can't change once built.
package frozenlists

class FrozenList private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    val d get() = size

    override val size get() = items.size

    override fun get(index: Int) = items[index]

    override fun listIterator(index: Int): ListIterator<Any?> = FrozenListIterator(this, index)

    companion object {
        val e = FrozenList(emptyList())

        fun s(item: Any?) = FrozenList(listOf(item))

        fun copyOf(items: Collection<*>) = FrozenList(ArrayList(items))
    }
}

class FrozenListIterator<E>(private val list: List<E>, private var index: Int) : ListIterator<E> {
    override fun hasNext() = index < list.size

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        return list[index++]
    }

    override fun nextIndex() = index

    override fun hasPrevious() = index > 0

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        return list[--index]
    }

    override fun previousIndex() = index - 1
}

class FrozenListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?) = apply { items.add(item) }

    fun build() = FrozenList.copyOf(items)
}
