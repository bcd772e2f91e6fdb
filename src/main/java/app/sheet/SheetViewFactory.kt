package app.sheet

/** The bottom-sheet builder (= SheetView). */
typealias SheetViewFactory = com.code.app.sheetview.SheetView
