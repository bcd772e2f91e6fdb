/*
 * A serializable width-by-height pair with a computed area and a lenient text parser.
 */
package com.code.domain.app.model

import java.io.Serializable

data class Dimensions(var width: Int, var height: Int) : Serializable {
    val area: Int get() = width * height

    companion object {
        /** "1280x720" -> 1280 by 720; 0 by 0 when it can't be read. */
        @JvmStatic
        fun parse(text: String?): Dimensions {
            val parts = text?.split('x', 'X') ?: return Dimensions(0, 0)
            val w = parts.getOrNull(0)?.trim()?.toIntOrNull()
            val h = parts.getOrNull(1)?.trim()?.toIntOrNull()
            // Exactly two parts are required: "720" and "1x2x3" both give 0 by 0, while " 1280 X
            // 720 " trims to 1280 by 720.
            return if (parts.size == 2 && w != null && h != null) Dimensions(w, h) else Dimensions(0, 0)
        }
    }
}
