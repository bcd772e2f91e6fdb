/*
 * Lets app code name the ExoPlayer DefaultTrackSelector from this package.
 */
package app.trackselection

typealias DefaultTrackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector
