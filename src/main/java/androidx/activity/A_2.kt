package androidx.activity

/**
 * A function reference R8 named A_2 here (receiver's method by name and JVM signature); running it
 * calls that method on the receiver.
 */
class A_2(
    val arity: Int,
    val receiver: Any,
    val owner: Class<*>,
    val name: String,
    val signature: String,
    val flags: Int,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        val method = owner.getDeclaredMethod(name)
        method.isAccessible = true
        method.invoke(receiver)
    }
}
