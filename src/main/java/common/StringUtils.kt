/*
 * Treats null and empty strings alike as empty.
 */
package common

object StringUtils {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
