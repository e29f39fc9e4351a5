/*
 * Exposes an OpenHashSet through the read-only Set interface, forwarding lookups and size to it
 * and walking the delegate's slot metadata directly to iterate.
 */
package collections.readonly

import util.OpenHashSet

/**
 * A read-only [Set] view of an [OpenHashSet]; all mutation operations throw an [UnsupportedOperationException].
 */
class ReadOnlySet<E>(
    val delegate: OpenHashSet<E>,
) : Set<E> {

    override fun contains(element: E): Boolean = delegate.contains(element)

    override fun containsAll(elements: Collection<E>): Boolean =
        elements.all { delegate.contains(it) }

    override fun isEmpty(): Boolean = delegate.isEmpty()

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<E> = iterator {
        val elements = delegate.elements
        val metadata = delegate.metadata
        // Metadata entries 0 through size-2 are scanned, each covering 8 slots; with fewer than
        // two entries nothing is yielded.
        val lastGroup = metadata.size - 2
        if (lastGroup < 0) return@iterator
        for (i in 0..lastGroup) {
            var group = metadata[i]
            // the last group holds one slot fewer
            for (k in 0..(if (i == lastGroup) 7 else 8) - 1) {
                // A slot is yielded only when its low metadata byte is below 128; the element
                // index is group*8+slot, so group 2, slot 3 gives 19.
                if (group.toUByte() < SPECIAL) yield(elements[i shl 3 or k] as E)
                group = group shr 8
            }
        }
    }

    override val size: Int
        get() = delegate.size

    companion object {
        private const val SPECIAL: UByte = 128u
    }
}
