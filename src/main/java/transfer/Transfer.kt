/*
 * Each alias only renames an ExoPlayer upstream type, so values pass between both names freely.
 */
package transfer

/** ExoPlayer's data-transfer types under the app's names. */
typealias TransferCallback = com.google.android.exoplayer2.upstream.TransferListener
typealias StreamSource = com.google.android.exoplayer2.upstream.DataSource
typealias TransferSpec = com.google.android.exoplayer2.upstream.DataSpec
typealias NetworkStreamSource = com.google.android.exoplayer2.upstream.HttpDataSource
