/*
 * Gives app.scrape.ScrapeAction the name FileActionCallback in this package.
 */
package fileactions

typealias FileActionCallback = app.scrape.ScrapeAction
