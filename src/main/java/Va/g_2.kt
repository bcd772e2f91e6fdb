/*
 * Function object taking an id and an optional previous k_2, and returning a fresh k_2 of those
 * two values plus 0.
 */
package Va

class g_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    kotlin.jvm.internal.j(arity, owner, name, signature, flags),
    kotlin.jvm.functions.Function2<Long, k_2?, k_2> {
    override fun invoke(id: Long, prev: k_2?): k_2 {
        j.a
        return k_2(id, prev, 0)
    }

    companion object {
        /**
         * Static shared instance, built once with arity 2, owner j and flags 1.
         */
        @JvmField
        val c: g_2 = g_2(
            2, j::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
