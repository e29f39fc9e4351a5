package enums

/**
 * The constants of an enum by their numeric code.
 */
class IdMap<E>(val byCode: Map<Int, E>)

object IdMaps {
    /** Each constant's code is what its getValue() returns. */
    @JvmStatic
    fun <E : Enum<E>> of(values: Array<E>): IdMap<E> =
        IdMap(values.associateBy { it.javaClass.getMethod("getValue").invoke(it) as Int })
}
