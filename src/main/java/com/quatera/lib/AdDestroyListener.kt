/*
 * A single-method fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.quatera.lib

fun interface AdDestroyListener {
    fun onAdDestroyed()
}
