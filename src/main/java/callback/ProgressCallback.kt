package callback

/**
 * Progress of one HLS stream: (download id, progress 0..1, speed in bytes/s, downloaded bytes,
 * total bytes, eta in ms, segments done, segment count, output position).
 */
interface ProgressCallback {
    fun onProgress(id: Int?, progress: Float?, speed: Long?, downloaded: Long?, total: Long?, eta: Long?, index: Int?, count: Int?, position: Long?)
}
