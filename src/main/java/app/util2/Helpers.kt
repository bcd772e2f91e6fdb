/*
 * Helpers for the audio playback service's foreground notification, plus a pair of string
 * constants chosen by variant. createNotification returns the notification the service already
 * holds, or builds a default one. stopForegroundService takes the running service out of the
 * foreground and, when the notification is to be removed, cancels it by id through the
 * notifyForeground extension. cookieManager fetches the WebView cookie store on each read, and
 * yields null for uid 0 or 1000 or when the lookup throws. A Helpers instance fixes its variant
 * when constructed, and o() and z() both switch on it.
 */
package app.util2

import app.playback.PlaybackConstants
import service.ScriptHolder



import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Selection
import android.webkit.CookieManager


import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.gms.internal.measurement.k1_2


import java.io.EOFException
import java.io.IOException
import java.util.Objects

import kotlin.math.max
import kotlin.math.min

import okhttp3.Protocol
import okhttp3.Response

/**
 * Implements ScriptHolder. The variant passed in never changes afterwards and is the only input to
 * o() and z(), so two instances with the same variant return identical strings.
 */
open class Helpers(@JvmField val variant: Int) : ScriptHolder {
    companion object {

        @JvmStatic
        fun createNotification(audioService: AudioPlayerService): Notification {
            // A notification already held by the service wins. Nothing built below is stored back,
            // so while the held one stays null each call creates a fresh notification.
            val notification = AudioPlayerService.notification
            if (notification == null) {
                // The channel id is read from one of the service's string resources, as are the
                // title and text below.
                val builder = androidx.core.app.NotificationCompat.Builder(audioService, audioService.getString(2131952259))
                // PlaybackConstants.pendingId overrides the icon when it is non-null; otherwise
                // the fixed drawable id is used.
                builder.setSmallIcon(PlaybackConstants.pendingId ?: 2131231295)
                builder.setContentTitle(audioService.getString(2131951662))
                builder.setContentText(audioService.getString(2131952136))
                // 0 is NotificationCompat's default priority.
                builder.priority = 0
                return builder.build()
            }
            return notification
        }

        // Cancels the notification with the given id, or the service's current one.
        @JvmStatic
        fun Context.notifyForeground(notificationId: Int? = null) {
            // The null fallback reads AudioPlayerService.notificationId at call time, so it
            // cancels whatever id the service holds at that moment.
            androidx.core.app.NotificationManagerCompat.from(this).cancel(notificationId ?: AudioPlayerService.notificationId)
        }

        /** The same cancel for a caller that holds the context (AudioPlayerService). */
        @JvmStatic
        fun notifyForeground(context: Context, notificationId: Int) = context.notifyForeground(notificationId)

        /** The audio service's notification (= createNotification). */
        @JvmStatic
        fun buildNotification(audioService: AudioPlayerService): Notification = createNotification(audioService)

        @JvmStatic
        fun stopForegroundService(force: Boolean) {
            // Does nothing when no service instance is set.
            AudioPlayerService.instance?.apply {
                // Example: force false with current id 1543 gives true, which stops the foreground
                // and removes the notification. Force false with any other id keeps the
                // notification on screen and skips the cancels below.
                val removeNotification = force || AudioPlayerService.notificationId == 1543
                stopForeground(
                    removeNotification,
                )

                // Cancel the current notification and the one with id 1543.
                if (removeNotification) {
                    // Inside apply the receiver is the service, so the extension uses it as the
                    // Context. When the current id is 1543, these two calls cancel the same id
                    // twice.
                    notifyForeground(null)
                    notifyForeground(1543)
                }

                Objects.toString(AudioPlayerService.notification)
                io.reactivex.rxjava3.internal.operators.observable.a_2.g(*arrayOf<Any>())
            }
        }

        /**
         * The getter runs on every read, so nothing is cached between calls.
         */
        @JvmStatic
        val cookieManager: CookieManager?
            get() {
                // A process running as uid 0 or 1000 gets null without CookieManager being touched
                // at all.
                if (android.os.Process.myUid() == 0 || android.os.Process.myUid() == 1000) {
                    return null
                }
                return try {
                    CookieManager.getInstance()
                } catch (t: Throwable) {
                    logging.RxLogger.logError(t)
                    null
                }
            }
    }

    /**
     * Variant 18 selects the first constant; every other variant, including zero and negatives,
     * gets the second.
     */
    override fun o(): String {
        return when (variant) {
            18 -> "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5HeM22Aw847uOQ9naSW+RjIwnuUt1ELdhPXoXBrQE/1eXvDfEgrcQqxaCdS/H+0t3tIV/gAQIlYpmYjz0c1RpqJCMlGIkquBd3cMAInfCkkWPW0S0LnlO2HOJA0/gbB1DjT+Utp9VYRgOG+ZbJHRKyJk5SgQNV1ylHKmzdr2HrboycmdO8X6xQwgRFFZwC4bxbNLns/khk4pk4x2M+SURX9g1xOUw6CYGBgojqHQo8ciUt6n1SvSjl3GchF/DoTEN+9mI5jesLYEXUDobJgpyP277rruDRMvp2BCHkTXvq5Moq7eSDoXYcNO62sG8fwqYNK15eVYb6NatTxT1DXZV4MC8t80ghfnYf9rTqTMkod7LQdB/NgiMxJ1qOL9CohCl6JbDvmKbwcyCNz/d8gEJzrnng0Rq5VkTuEzOFi+4aQj8mqROMFKoccT+ATBImq/nwJHtQK+nLCe5+awKd29hoNKEifZ5HeG0HmGwc/P+SvG2exxVEhMKOeXjszUIpCg7IPvR/pin2xQCYAYpnmye3b1pjQF+oIVQ6AhFdRNNitOnLRogmP4gvstz6uB+2/pAQ10JpTL2Dd40Q7T4WAHd91/VUfrilpbtWcVETOVLEKnZPVYkGpYsV1TQXtHoQuAbId9OCi7ynGEW7mw1zNQfbW3fcr3pVc+7gPYrSFKJPN5Jp9KDf0jNHF70uLytU1GytvOXh/HCg682uWujgz2WgA9OXkWVlZnprQ/8QJrsD9ywSPLZyPqNlM3PUY0thTj0924+aWA3JdxxW6+7V40A2p8uoy2yauQcgN2KA606i5PuuuPd/1B12nsKFuVicqKA2VGO7oJIscYsg/1kVApp7xU8KBmujWRrYjZHhEwyafVYrVfBxaRGVhd9zbRaXjXZzli96AZvti5QCOa15/SGFkI8D9ZD6jOB4qk0Hsf1t68mZWQPR66abWicv3se0/OIHWr6eJtFK+Pi3ckT6TH+H8Op+1vcy1oejvT1FrZFKdxcg3xjU+FFXf4j1Ca+3Q2+BNIIXGiBvvkS7Xxiye1HxMWk0QO7CHZK2ec8fLeZbYGs5aJUm5bB+tJkU6BCtYO5if9s6nNb+qK7FyD+3sWT0GTjsUSRejxR2T5J1P1aFumZv5j7/Hq55Ru6+hBbtFpKPCK2ZCrq6AuhW7ZSKsMJ4O9bbM5LCWzCcFIshjCFOZP+sWxZYDoQH7pofmQf4uJsP19mURlMX9FGlMTfOzHHCgsp2i1K3A2VFC8sWJnlmBg1Z9lZHcuCbBn5542DRB8aokFG2nHLXP0cD3bi28xtKu7L8C9vqTE2ytjYjLRgTAYEeO3kZoWlKBy11aQtPl4fFjI5NsyjreTb+hpPEpFvN860UA3r8tvW00Ksf3ohGgEZup1biUU7iijAVMnPDeKfTVJm8yZcR+vgP0jRb+gKxP8dvxxfODrbXKg+ufzh6gChwL7t+CbAmOnDRr1fxp0OtRalzomIacdzfKV7XTewf5pZ6CiE5w7auqAnLKEJNicPxCb19SqhfoxoT/DzIQRDiKh+nxkPgkNAifEU+lejErZVO3YYBkVTt4ebwTQtLHkGFg6d76F72YnPUXSEvqanZNP2F7rlsyg1+UO0XvdsYSjH2WXzvkC0Nw8q8brKRzTkw0Q0Gt0+WeCT95pDweMWvb0EXG0AtTHW5yxixTL825q5NyC/C68rGrXep0PVlPgpXQJN3nF+mA5/JNDzadpCHK1u4TeavNxVLvJg9MKcbfhEPkM5flxZs4mcJzWOYd405sCzyXzwt8s8qxXOgbQ5EliLQEuoGFBiIbpM68xt2xZuctNGgX/PzFcv2svnJ7GLlv6J+zH4r9ye7lT4G+0MIL3XGH1a0xyM+lrTOyMVd7BEKNz94m/NetiPuBbU1yCrEw+aVPF6CuuHM56GE7QvZ8riX2pWQLodxO3s3NSx2MiRlm58jW6/20CYLiu09p3PudW8vJ+mMRTHEoZ2P2HujAGesKwnBcyys8kj8SKEjBOWjI/gT2+HTi17i7pZ318vB/O5StaXVbpv69XwOzMRzgj0sVx4H5bCGLKnqCP+u/0mK6iKtCQ8eA4EgZqGk72Zm1uI5ez8uP0HuiYAEqYXOcS2BL0ahCtfmy+n7NlPKAHa/19lt1jMV3xLB6eTywLysuCxrzHFRWQUdQw5EWEHyV7xR3j9lyxBCEMD75QQm+XPXPqzeg/y3oScN2DQsmbRQyPLyi5O7jh7GPIt1eopN7kCosuksJIGZZB4LNQoXXdQdICHReHImlqyrGQSsYHX7DAErJAo99iLncieEJHHmuI2Z9quqz7uh9rlLSv+Yd7m1900Jbq8RGbAuBf0kx8wXAblGvtT2iAhLykYneU4xRhO2UBPxOqegUQuuVjrHS2s91AoJG2WrAPgWN88WtRAfLnAlHNjV5CEirvUr8WlTZI9v2KcwQwrVlVP7+oU9QGD9D/2UvyDIhRV/KEMzJRPIhZyY9GeS8xUYYK7o4vuRWAKYtm56QqoNg4wF+9PLiCUDZsotkGAcV451VCtpEqoL3w/qgy9db/ouroAoYVJXg1rGSEhSzOprVVtRZ8SjLkX23QuL6PrC8hxqVwU+ZhLcqqIO/8bXTx+vyHY/2vMLPmElOb1OT4mleNo/DpYhenuPVD3u2nCkXFgvuyrc+jhsOauLO2l9sal/4eR+KHH6ZbSS1/n/mVxpCjFN73jLiKUw8w6s30WfDU3IdLUr1Fd4/5enkxDevG7dRFo3uvGB5cibewTd0jV79cZTbo969wag0klJJ3lq98e641mABzRB73hn1iMwMWHLSZPzHJZXpgSk3lxa1o5mYgAYyoBRr6eZq/kIGZvDcN6dyyK+CoBFcwAi4HiI8rYmfeu2FEdwBVttUZa8Xg3VHqFHs/ING29Lao6ibiC4XNhAO7eiMIZhPUB0N3Vi6eRyGlyxby7ijI4gliDlL/A1u8Z5c+DZHccEH5p9yJGAgxK+lgrKFuyNbNqO7bdzNC3bFJfbeeSjg7GsXLKekORzE/kHI0diCjysmBLRIj9rR5C+4xEnm8wD19Smx3GgidBT0mX+oCRFqnWGrBDt1TCXRYz52qopIN2bUrHaurjt2bHEAqFbeE0WAx8U3CvgBmas8ANT4A0aOOiXVjHCPi3D6c/v4Nuri+pmgvuBpVxaIItXRbPkEx4E+fpLjUL0sDImUeSmZ+9+LcAIUXrolEha1cZuCLP3VBX6Ec5ULjD85bfkiyWBBR8yy0H0ObLuZxTbUj+7St91AebvzAdpeIoz5MsKWBDp+xYa6OEegHqcO5NORKI8E8I9PDNNrs1mkrTPgtcoVIobupU9DocmaFS80LSvyODcY05ND7VK1AkxiQwK6zwFUQ=="
            else -> "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5R2zZXkATf1IE6z0s8pB2nyGCLZIZYqAJ6BhmP61HpgkWq363A2ewRc8EywJCurl1TuJhKBXp4cNsKPKDkXDXhXGzJsdzZeSpt7QQoaSoPkeMAzSJMBjqfF4D73mQoJhAIks1TKCMX2UYC+0WwSBAlHeE+VvRyp2ylsAATPZlsv9k9hb1qUHH/ScisdSOtbvZrO5x7efQxayZZq8CxHc5P3l878jtbEznMa1DiNXtReNnbHr2s0o1/L2otzi3a2MUgH82maUMYPreuWKqrJSQF"
        }
    }

    /**
     * Uses the same variant switch as o(), so each variant yields a matching pair from the two
     * methods.
     */
    override fun z(): String {
        return when (variant) {
            18 -> ""
            else -> "bHhbzmMTNegc0Cc4zzMOzK90IrRhrmdgSm24NV7o8A0="
        }
    }
}
