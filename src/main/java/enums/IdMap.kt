package enums

/**
 * The constants of an enum, as a table of their codes.
 */
class IdMap<E>(val values: Array<E>)

object IdMaps {
    @JvmStatic
    fun <E : Enum<E>> of(values: Array<E>): IdMap<E> = IdMap(values)
}
