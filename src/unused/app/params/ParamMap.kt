/*
 * Keys elements by string, keeping insertion order; put reports replacements.
 */
package app.params

class ParamMap {
    /**
     * In a LinkedHashMap, putting an existing key again keeps that key's first position.
     */
    @JvmField
    val entries = LinkedHashMap<String, ParamElement>()

    /**
     * Returns the element it replaced, or null when the key is new.
     */
    fun put(key: String, element: ParamElement): ParamElement? {
        return entries.put(key, element)
    }
}
