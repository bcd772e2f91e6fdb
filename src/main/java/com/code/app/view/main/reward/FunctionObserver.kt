/*
 * Adapts a DispatchLambda into a LiveData Observer that forwards each changed value to it.
 * Equality and hash code follow the wrapped function, so two wrappers around one function compare
 * equal.
 */
package com.code.app.view.main.reward

import androidx.lifecycle.Observer
import app.gallery.DispatchLambda
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: DispatchLambda) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            // Any Observer that is also a FunctionAdapter can match, not only another
            // FunctionObserver.
            function == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
