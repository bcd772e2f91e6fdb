/*
 * Gives ExoPlayer the alias SeekablePlayer; both names mean the same type.
 */
package app.player

typealias SeekablePlayer = com.google.android.exoplayer2.ExoPlayer
