/*
 * Acts either as an RxJava mapping step or as an ExoPlayer renderers factory, depending on what
 * the constructor put in its two untyped slots. As a Function, it takes a selector–parser pair,
 * resolves a URL on the scraper's IO scheduler and flattens the parse result into one Flowable. As
 * a RenderersFactory built from a Context, it returns five renderers that share one codec
 * selector. Each method casts the slots to its own types, so calling the one that doesn't match
 * the stored contents throws ClassCastException.
 */
package app.holder

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.download.DownloadAction
import app.download.db.MultiTypeHolder
import app.scrape.ContentScraper
import com.code.data.scrapper.ContentParser
import com.code.domain.app.model.ContentSelector
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.MetadataRenderer
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.text.TextRenderer
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.spherical.CameraMotionRenderer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * The app's roles of one R8-merged holder (its library roles are in PayloadHolder.library.kt, out
 * of the build); [id] selects which role the two slots [first] and [second] play: 14 scrape step,
 * 17 renderers factory.
 */
class PayloadHolder(
    val id: Int,
    var first: Any?,
    var second: Any?
) : Function<Any, Any>, RenderersFactory {

    /**
     * Fixes id 17 and the default codec selector, which is what createRenderers expects to find in
     * the slots.
     */
    constructor(context: Context?) : this(17, context, MediaCodecSelector.DEFAULT)

    override fun apply(p0: Any): Any {
        // The input must be a Pair of ContentSelector then ContentParser. Any other shape throws
        // ClassCastException.
        val data = p0 as Pair<*, *>
        val selector = data.component1() as ContentSelector
        val parser = data.component2() as ContentParser
        val repository = first as ContentScraper
        val code = second as String?
        val resolveUrl = DownloadAction(repository, code, selector, 4)
        val parse = MultiTypeHolder(repository, selector, code, parser, 3)
        // URL resolution is deferred until subscription and runs on ioScheduler. A null result
        // fails the stream through the `!!` check. flatMap then emits whatever the parse publisher
        // yields for that value.
        return Flowable.fromCallable<Any> { resolveUrl.invoke()!! }
            .subscribeOn(repository.ioScheduler)
            .flatMap { parse.apply(it) as Publisher<Any> }
    }

    override fun createRenderers(
        handler: Handler,
        videoListener: VideoRendererEventListener,
        audioListener: AudioRendererEventListener,
        textOutput: TextOutput,
        metadataOutput: MetadataOutput
    ): Array<Renderer> {
        val renderers = ArrayList<Renderer>()
        val context = first as Context
        val codecSelector = second as MediaCodecSelector
        // Passes a 0 ms joining time and reports dropped frames to the listener every 50 frames.
        renderers.add(MediaCodecVideoRenderer(context, codecSelector, 0L, handler, videoListener, 50))
        val audioSink = DefaultAudioSink.Builder(context).build()
        renderers.add(MediaCodecAudioRenderer(context, codecSelector, handler, audioListener, audioSink))
        val looper: Looper = handler.looper
        renderers.add(TextRenderer(textOutput, looper))
        val metadataLooper: Looper = handler.looper
        renderers.add(MetadataRenderer(metadataOutput, metadataLooper))
        renderers.add(CameraMotionRenderer())
        // List order sets the renderer indices: video 0, audio 1, text 2, metadata 3, camera
        // motion 4.
        return renderers.toTypedArray()
    }

}
