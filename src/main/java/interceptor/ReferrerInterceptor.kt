package interceptor

import android.content.Context
import com.code.app.downloader.FileNameUtils
import okhttp3.Interceptor
import okhttp3.Response

/** Gives download requests without their own headers the device User-Agent and the site as Referer. */
class ReferrerInterceptor(private val context: Context, private val kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("User-Agent") == null) builder.header("User-Agent", FileNameUtils.getDeviceInfo(context))
        if (request.header("Referer") == null) builder.header("Referer", "${request.url.scheme}://${request.url.host}/")
        return chain.proceed(builder.build())
    }
}
