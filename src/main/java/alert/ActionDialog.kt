package alert

/** The explain dialog of the folder-access request. */
typealias ActionDialog = androidx.appcompat.app.AlertDialog
