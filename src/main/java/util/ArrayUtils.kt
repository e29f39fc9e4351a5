/*
 * Array helpers: create an array of the reference array's runtime element type by reflection,
 * compute a deep hash code, and check a toIndex bound.
 */
package util

@Suppress("UNCHECKED_CAST")
fun <T> newArrayOfType(reference: Array<T>, size: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference::class.java.componentType, size) as Array<T>
}

fun <T> Array<out T>.deepHashCode(): Int = java.util.Arrays.deepHashCode(this)


fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
