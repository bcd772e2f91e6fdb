/*
 * Gives the sheet package a short name for the SheetView of com.code.app.sheetview.
 */
package com.code.app.sheet

typealias SheetViewFactory = com.code.app.sheetview.SheetView
