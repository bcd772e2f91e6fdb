package dialog

/** An alert's settings (= dialogs.DialogConfig). */
typealias AlertBuilder = dialogs.DialogConfig

/** The download list's name for its progress dialog helper (= DialogHelper). */
typealias ProgressDialogs = DialogHelper
