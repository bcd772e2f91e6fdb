/*
 * Lets the descriptions package refer to app.playback.DescriptionAdapter by its simple name.
 */
package descriptions

typealias DescriptionAdapter = app.playback.DescriptionAdapter
