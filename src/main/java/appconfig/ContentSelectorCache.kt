/*
 * Exposes app.config.ContentSelectorCache under the appconfig package.
 */
package appconfig

typealias ContentSelectorCache = app.config.ContentSelectorCache
