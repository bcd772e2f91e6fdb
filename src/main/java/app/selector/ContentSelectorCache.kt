/*
 * Exposes app.config.ContentSelectorCache under this package through a type alias.
 */
package app.selector

typealias ContentSelectorCache = app.config.ContentSelectorCache
