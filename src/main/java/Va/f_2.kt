/*
 * Two-argument function object that returns a new k_2 built from the given id, the given previous
 * k_2 and 0.
 */
package Va

class f_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    kotlin.jvm.internal.j(arity, owner, name, signature, flags),
    kotlin.jvm.functions.Function2<Long, k_2?, k_2> {
    override fun invoke(id: Long, prev: k_2?): k_2 {
        j.a
        return k_2(id, prev, 0)
    }

    companion object {
        /**
         * One shared instance with arity 2 and flags 1, exposed as a static field.
         */
        @JvmField
        val c: f_2 = f_2(
            2, j::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
