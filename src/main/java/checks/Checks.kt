package checks

/** Dagger's null check of an injector (= dagger.internal.Preconditions.checkNotNull with a message). */
object Checks {
    @JvmStatic
    fun <T> notNull(value: T?, errorMessageTemplate: String, vararg args: Any?): T =
        value ?: throw NullPointerException(String.format(errorMessageTemplate, *args))
}
