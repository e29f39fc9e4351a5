/*
 * Builds a fixed set from the constructor items and answers membership. Nothing is added or
 * removed after construction, so every probe ends either at the element or at the first free slot.
 */
package util

/**
 * A set with open addressing: each element sits in the first free slot from its hash on. metadata
 * holds one byte a slot, eight to a Long: 0x80 marks a free slot, a smaller byte a full one. The
 * slot count is one less than eight a group, and one more group follows the last, so a reader can
 * scan whole groups.
 */
class OpenHashSet<E>(vararg items: E) {
    /**
     * 3 items give 2 Longs and 7 slots, and 10 items give 4 Longs and 23 slots; there are always
     * more slots than items, so every probe meets a free slot.
     */
    val metadata = LongArray(items.size / 4 + 2) { EMPTY_GROUP }
    val elements = arrayOfNulls<Any?>(metadata.size * 8 - 9)
    var size = 0
        private set

    init {
        for (item in items) {
            val slot = find(item)
            if (isFree(slot)) {
                elements[slot] = item
                // Clears the slot's byte to 0; slot 10, for example, is byte 2 of Long 1.
                metadata[slot shr 3] = metadata[slot shr 3] and (0xFFL shl (slot and 7 shl 3)).inv()
                size++
            }
        }
    }

    fun contains(element: E): Boolean = !isFree(find(element))

    fun isEmpty(): Boolean = size == 0

    // The slot that holds the element, else the free slot that ends its probe
    private fun find(element: Any?): Int {
        // floorMod keeps negative hashes in range, and null hashes to 0.
        var slot = Math.floorMod(element.hashCode(), elements.size)
        while (!isFree(slot) && elements[slot] != element) slot = (slot + 1) % elements.size
        return slot
    }

    private fun isFree(slot: Int) = metadata[slot shr 3] ushr (slot and 7 shl 3) and 0xFFL == 0x80L

    private companion object {
        const val EMPTY_GROUP = -0x7f7f7f7f7f7f7f80L // 0x80 in every byte
    }
}
