package app.repository

import io.reactivex.rxjava3.core.Flowable

/** A site's source: the media files behind a post or page URL, one item each. */
interface ContentRepository {
    fun fetchContent(url: String): Flowable<*>
}
