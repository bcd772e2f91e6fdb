/*
 * Another name for the download database callbacks; it adds no type.
 */
package results

typealias ResultCallback = app.download.db.DownloadCallbacks
