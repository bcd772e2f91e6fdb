/*
 * Lets code in com.code.app.config use app.config.ContentSelectorCache under this name.
 */
package com.code.app.config

typealias ContentSelectorCache = app.config.ContentSelectorCache
