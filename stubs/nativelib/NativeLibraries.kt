package nativelib

/**
 * Stand-in for the app's native libraries (libsa.so, libnative-lib.so), which are neither rebuilt
 * nor decoded: loading records the name, and every lookup answers "no value", so the callers' own
 * fallbacks run.
 */
object NativeLibraries {
    private val loaded = LinkedHashSet<String>()

    @JvmStatic
    fun loadLibrary(name: String) {
        synchronized(loaded) { loaded.add(name) }
    }

    @JvmStatic
    fun isLoaded(name: String): Boolean = synchronized(loaded) { name in loaded }

    /** libsa's start-up hook (DataUtils.initialize): nothing to set up. */
    @JvmStatic
    fun initialize() {
    }

    /** AppAssetsManager.getVal: no value for any key. */
    @JvmStatic
    fun getVal(provider: String, key: String, debug: Boolean): String? = null

    /** AppAssetsManager.getAll: no values. */
    @JvmStatic
    fun getAll(provider: String, debug: Boolean): Any = HashMap<Any, Any>()
}
