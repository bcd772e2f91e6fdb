package ui

/** The list's message and row helpers (= com.code.app.util.DownloadItemFactory). */
typealias UiHelpers = com.code.app.util.DownloadItemFactory
