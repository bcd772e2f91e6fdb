package sheet

/** The bottom-sheet builder (= com.code.app.sheetview.SheetView). */
typealias SheetViews = com.code.app.sheetview.SheetView
