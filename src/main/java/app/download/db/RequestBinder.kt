package app.download.db

import adapter.TextBindingAdapter
import records.RecordEntity

/**
 * Mode 0 binds a DownloadInfo to 20 parameters. Any other mode binds a RecordEntity to 33. The
 * no-argument constructor selects RecordEntity.
 */
class RequestBinder private constructor(private val mode: Int) : TextBindingAdapter<Any>() {

    constructor() : this(1)

    /**
     * The holder argument is not stored. It only selects mode 0.
     */
    constructor(holder: MultiTypeHolder) : this(0)

    override fun bindStatement(statement: I0.c_2, entity: Any) {
        when (mode) {
            0 -> {
                val info = entity as DownloadInfo
                // Indices are 1-based and follow the column order of the requests INSERT, from 1
                // for _id to 20 for _auto_retry_attempts.
                statement.c(1, info.id.toLong())

                // The nullable text columns 2, 3, 4 and 14 take a separate call when null.
                val namespace = info.namespace
                if (namespace == null) {
                    statement.e(2)
                } else {
                    statement.x(2, namespace)
                }
                val url = info.url
                if (url == null) {
                    statement.e(3)
                } else {
                    statement.x(3, url)
                }
                val file = info.file
                if (file == null) {
                    statement.e(4)
                } else {
                    statement.x(4, file)
                }
                statement.c(5, info.group.toLong())
                val priority = info.priority
                // Enum-like fields are stored by their value. Reads pass that integer to
                // DownloadConverters, so changing a value changes the meaning of stored rows.
                statement.c(6, priority.value.toLong())
                // Headers always go through x with no null branch, although the readers accept a
                // null column.
                statement.x(7, io.reactivex.rxjava3.internal.operators.observable.h_2.x(info.headers))
                statement.c(8, info.writtenBytes)
                statement.c(9, info.totalBytes)

                val status = info.status
                statement.c(10, status.value.toLong())

                val error = info.error
                statement.c(11, error.value.toLong())

                val networkType = info.networkType
                statement.c(12, networkType.value.toLong())
                statement.c(13, info.created)

                val tag = info.tag
                if (tag == null)
                    statement.e(14)
                else
                    statement.x(14, tag)

                val enqueueAction = info.enqueueAction
                statement.c(15, enqueueAction.value.toLong())
                statement.c(16, info.identifier)
                // Stored as 1 or 0. The readers treat any non-zero value as true.
                statement.c(17, (if (info.downloadOnEnqueue) 1L else 0L).toLong())

                // Extras are converted with r, while the readers use q on the column text.
                statement.x(18, io.reactivex.rxjava3.internal.operators.observable.h_2.r(info.extras))
                statement.c(19, info.autoRetryMaxAttempts.toLong())
                statement.c(20, info.autoRetryAttempts.toLong())
            }
            else -> {
                // Each index must line up with the matching INSERT column. Moving a field shifts
                // every later parameter.
                val record = entity as RecordEntity
                statement.c(1, record.column1)
                val column2 = record.column2
                if (column2 == null) {
                    statement.e(2)
                } else {
                    statement.x(2, column2)
                }
                val column3 = record.column3
                if (column3 == null) {
                    statement.e(3)
                } else {
                    statement.x(3, column3)
                }
                val column4 = record.column4
                if (column4 == null) {
                    statement.e(4)
                } else {
                    statement.x(4, column4)
                }
                val column5 = record.column5
                if (column5 == null) {
                    statement.e(5)
                } else {
                    statement.x(5, column5)
                }
                val column6 = record.column6
                if (column6 == null) {
                    statement.e(6)
                } else {
                    statement.x(6, column6)
                }
                val column7 = record.column7
                if (column7 == null) {
                    statement.e(7)
                } else {
                    statement.x(7, column7)
                }
                val column8 = record.column8
                if (column8 == null) {
                    statement.e(8)
                } else {
                    statement.x(8, column8)
                }
                val column9 = record.column9
                if (column9 == null) {
                    statement.e(9)
                } else {
                    statement.x(9, column9)
                }
                // Booleans are stored as 1 or 0 in columns 10 and 11.
                statement.c(10, (if (record.column10) 1 else 0).toLong())
                statement.c(11, (if (record.column11) 1 else 0).toLong())
                statement.c(12, record.column12)
                val column13 = record.column13
                if (column13 == null) {
                    statement.e(13)
                } else {
                    statement.x(13, column13)
                }
                statement.c(14, record.column14)
                statement.c(15, record.column15)
                val column16 = record.column16
                if (column16 == null) {
                    statement.e(16)
                } else {
                    statement.x(16, column16)
                }
                statement.c(17, record.column17)
                statement.c(18, record.column18)
                statement.c(19, record.column19)
                // Columns 20, 21, 22 and 24 are nullable but bound through c, unlike the other
                // nullable columns, which use x.
                val column20 = record.column20
                if (column20 == null) {
                    statement.e(20)
                } else {
                    statement.c(20, column20)
                }
                val column21 = record.column21
                if (column21 == null) {
                    statement.e(21)
                } else {
                    statement.c(21, column21)
                }
                val column22 = record.column22
                if (column22 == null) {
                    statement.e(22)
                } else {
                    statement.c(22, column22)
                }
                val column23 = record.column23
                if (column23 == null) {
                    statement.e(23)
                } else {
                    statement.x(23, column23)
                }
                val column24 = record.column24
                if (column24 == null) {
                    statement.e(24)
                } else {
                    statement.c(24, column24)
                }
                val column25 = record.column25
                if (column25 == null) {
                    statement.e(25)
                } else {
                    statement.x(25, column25)
                }
                statement.c(26, record.column26)
                statement.c(27, record.column27)
                statement.c(28, record.column28)
                statement.c(29, record.column29)
                val column30 = record.column30
                if (column30 == null) {
                    statement.e(30)
                } else {
                    statement.x(30, column30)
                }
                statement.c(31, record.column31)
                statement.c(32, record.column32)
                statement.c(33, record.column33)
            }
        }
    }
}
