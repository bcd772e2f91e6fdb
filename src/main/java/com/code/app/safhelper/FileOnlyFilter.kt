/*
 * Accepts only regular files when a filter object is supplied, and accepts every entry, null
 * included, when it is null.
 */
package com.code.app.safhelper

import io.reactivex.rxjava3.internal.operators.observable.h_2
import java.io.File
import java.io.FileFilter

class FileOnlyFilter(private val filter: h_2?) : FileFilter {
    override fun accept(file: File?): Boolean {
        if (filter != null) {
            file!!.isDirectory
            return file.isFile
        }
        return true
    }
}
