package sheet

/** The bottom-sheet builder (the one class: com.code.app.sheetview.SheetView). */
typealias SheetFactory = com.code.app.sheetview.SheetView
