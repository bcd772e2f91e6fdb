package ka

/** An R8-merged null check the list runs on the downloader's update stream; it has no effect. */
object e_2 {
    @JvmStatic
    fun z(value: Any?) {}
}
