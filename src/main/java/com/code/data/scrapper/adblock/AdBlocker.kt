/*
 * Keeps an in-memory set of ad host names and answers whether a URL belongs to one. init starts
 * two background jobs on an IO scope: one reads the host list from app storage or the bundled
 * asset into the set, the other downloads a fresh list when the saved copy is missing or old.
 * Nothing orders the two jobs, so the set holds whichever file existed when the loading job read
 * it; a newer download is only picked up by a later loadFromAssets call. Downloads go to the cache
 * directory first and are then moved into the files directory.
 */
package com.code.data.scrapper.adblock

import android.content.Context
import android.text.TextUtils
import android.webkit.WebResourceResponse
import com.code.data.net.Endpoints
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.RxLogger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import okio.source

object AdBlocker {
    /**
     * Filled by loadFromAssets on an IO thread and read by isAd from WebView callbacks; entries
     * are only ever added, never removed.
     */
    private val AD_HOSTS = HashSet<String>()
    private const val AD_HOSTS_FILE = "pgl.yoyo.org.txt"

    private const val BLOCK_DATA_LIST_URL =
        "https://pgl.yoyo.org/adservers/serverlist.php?hostformat=nohtml&showintro=1"

    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 milliseconds.
     */
    private const val DOWNLOAD_DATA_LIST_INTERVAL: Long = 3 * 24 * 60 * 60 * 1000 // 3 days
    fun loadDataList(context: Context) {
        adBlockLoader(context)
    }

    /**
     * A URL that cannot be parsed gives an empty host, which isAdHost treats as not an ad.
     */
    fun isAd(url: String): Boolean {
        return try {
            isAdHost(url.toHttpUrlOrNull()?.host ?: "")
        } catch (ignored: Throwable) {
            RxLogger.logError(ignored)
            false
        }
    }

    fun createEmptyResource(): WebResourceResponse {
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
    }

    fun init(context: Context) {
        loadDataList(context)
        tryDownloadLatestData(context)
    }

    // A host matches if it or any of its parent domains is listed.
    private fun isAdHost(host: String?): Boolean {
        if (TextUtils.isEmpty(host)) {
            return false
        }
        // For a.ads.example.com it checks the full host, then ads.example.com, then example.com;
        // com has no dot and returns false without being looked up.
        val index = host!!.indexOf(".")
        return index >= 0 && (AD_HOSTS.contains(host) || isAdHost(host.substring(index + 1)))
    }

    private fun tryDownloadLatestData(context: Context) {
        adBlockCloudLoader(context)
    }

    /**
     * A downloaded list in the files directory takes priority over the asset bundled with the app;
     * each line is added as-is.
     */
    public fun loadFromAssets(context: Context) {
        val hostsFile = File(context.filesDir, AD_HOSTS_FILE)
        val hosts: InputStream = if (hostsFile.exists()) {
            hostsFile.inputStream()
        } else {
            context.assets.open(AD_HOSTS_FILE)
        }
        val source = hosts.source().buffer()
        var line: String? = source.readUtf8Line()
        while (line != null) {
            AD_HOSTS.add(line)
            line = source.readUtf8Line()
        }
        source.close()
        hosts.close()
    }

    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * IO failures while reading the list are swallowed, leaving the set as it was.
     */
    private fun adBlockLoader(context: Context): Job {
        return coroutineScope.launch {
            try {
                loadFromAssets(context)
            } catch (ignored: IOException) {
            }
        }
    }

    private fun adBlockCloudLoader(context: Context): Job {
        return coroutineScope.launch {
            try {
                loadFromCloud(context)
            } catch (ignored: IOException) {
            }
        }
    }


    /**
     * Writing to the cache first and copying only a completed file means a failed download does
     * not overwrite the saved list; the copy deletes the cache file.
     */
    private fun downloadLatestData(context: Context) {
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(Endpoints.url(BLOCK_DATA_LIST_URL)).build()
            val response = client.newCall(request).execute()
            // An error answer is not a host list, so the saved list is kept.
            if (!response.isSuccessful) {
                response.close()
                return
            }
            val cacheHostsFile = File(context.cacheDir, AD_HOSTS_FILE)
            val sink = cacheHostsFile.sink().buffer()
            sink.writeAll(response.body!!.source())
            sink.close()
            if (cacheHostsFile.exists()) {
                FileUtils.copyFile(
                    cacheHostsFile.absolutePath,
                    File(context.filesDir, AD_HOSTS_FILE).absolutePath,
                    true,
                )
            }
        } catch (ignored: Throwable) {
            RxLogger.logError(ignored)
        }
    }

    /**
     * Downloads only when no saved list exists or its modification time is at least the interval
     * old, e.g. a file saved four days ago triggers a download.
     */
    internal fun loadFromCloud(context: Context) {
        val hostsFile = File(context.filesDir, AD_HOSTS_FILE)
        if (!hostsFile.exists()) {
            downloadLatestData(context)
        } else {
            val lastTime = hostsFile.lastModified()
            if (System.currentTimeMillis() - lastTime >= DOWNLOAD_DATA_LIST_INTERVAL) {
                downloadLatestData(context)
            }
        }
    }
}
