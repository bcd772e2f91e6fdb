/*
 * Configures an AlertBuilder with one fixed title and one fixed message resource, and adds a close
 * button as its positive action.
 */
package com.code.app.view.download

import com.code.app.R
import dialog.AlertBuilder

/**
 * As a Function1 over AlertBuilder, an instance can be passed as a builder lambda.
 */
class AlertDialogConfigurator(
    val titleId: Int,
    val messageId: Int
) : Function1<AlertBuilder, Unit> {
    override fun invoke(builder: AlertBuilder) {
        builder.titleId = titleId
        builder.messageId = messageId
        builder.setPositiveButton(R.string.action_close, null)
    }
}

/** The same alert with its texts named title and message. */
fun AlertDialogConfigurator(title: Int, message: Int, named: Unit = Unit): AlertDialogConfigurator =
    AlertDialogConfigurator(titleId = title, messageId = message)
