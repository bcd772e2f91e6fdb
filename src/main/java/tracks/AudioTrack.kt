/*
 * Gives app.media.MediaItemData a second name, AudioTrack.
 */
package tracks

typealias AudioTrack = app.media.MediaItemData
