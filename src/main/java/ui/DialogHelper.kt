package ui


/** The progress/animation dialog helper (= dialog.DialogHelper). */
typealias DialogHelper = dialog.DialogHelper
