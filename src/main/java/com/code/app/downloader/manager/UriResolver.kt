package com.code.app.downloader.manager

import android.content.Context
import android.net.Uri
import com.google.android.gms.internal.measurement.p1_2
import core.ResolveResult
import core.ResolvedUri
import server.ResolveRequest
import util.UrlUtils
import java.io.File

/**
 * Resolves the output target of a request into a [Uri]. URL paths are parsed directly,
 * URIs with a scheme other than `content` or `file` are replaced by a file URI of the
 * request's path. If the resolved target can't be used, the superclass implementation
 * is used instead.
 */
class UriResolver(context: Context, authority: String) : p1_2(context, authority) {
    override fun J(request: ResolveRequest): ResolveResult {
        var uri = request.uri
        val path = request.path

        // A URL-shaped path wins over request.uri. content and file URIs are kept; any other
        // scheme becomes a file URI of the path.
        if (UrlUtils.isUrl(path)) {
            uri = Uri.parse(path)
        } else if (uri.scheme != "content" && uri.scheme != "file") {
            uri = Uri.fromFile(File(path))
        }

        // If ResolvedUri throws for any reason, the superclass resolves the unchanged request
        // instead.
        return try {
            ResolvedUri(this, uri)
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
            super.J(request)
        }
    }
}
