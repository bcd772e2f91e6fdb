/*
 * Lets this package call the app's SheetView class SheetViews.
 */
package sheets

typealias SheetViews = com.code.app.sheetview.SheetView
