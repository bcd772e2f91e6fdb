/*
 * Makes AlertDialogBuilder another name for dialogs.DialogConfig, one type.
 */
package app.dialog

typealias AlertDialogBuilder = dialogs.DialogConfig
