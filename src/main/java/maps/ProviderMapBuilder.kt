package maps

/** Builds the class-to-injector-factory map of a component, in insertion order. */
class ProviderMapBuilder(expectedSize: Int) {
    private val map = LinkedHashMap<Any, Any>(expectedSize)

    fun put(key: Any, value: Any): ProviderMapBuilder {
        map[key] = value
        return this
    }

    fun build(): Map<Any, Any> = map
}
