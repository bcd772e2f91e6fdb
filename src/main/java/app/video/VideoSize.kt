/*
 * Gives ExoPlayer's VideoSize class a name inside app.video.
 */
package app.video

typealias VideoSize = com.google.android.exoplayer2.video.VideoSize
