/*
 * Decides whether a TLS host matches its certificate for the OkHttp client built around the
 * manager. A host matching a trusted-list entry in either direction is verified first. If that
 * fails or nothing matches, IP hosts are compared with the leaf certificate and names with the
 * session.
 */
package com.code.app.downloader.manager

import okhttp3.internal.canParseAsIpAddress
import okhttp3.internal.tls.OkHostnameVerifier
import util.StringUtils
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

class HostVerifier(private val client: DownloadManager) : HostnameVerifier {

    override fun verify(host: String?, session: SSLSession?): Boolean {
        // Hosts from the trusted list are still checked against the server certificate
        val trustedHosts: List<String>? = client.hostConfig.trustedHosts
        var trusted = false
        if (trustedHosts != null) {
            for (str in trustedHosts) {
                // Only the first matching entry is verified; the loop stops there even if
                // verification fails.
                if (StringUtils.hostMatches(str, host!!) || StringUtils.hostMatches(host, str)) {
                    trusted = OkHostnameVerifier.verify(host, session!!)
                    break
                }
            }
        }

        if (!trusted) {
            if (host!!.canParseAsIpAddress()) {
                try {
                    // Only SSLException is caught here, and it leaves the result false.
                    val serverCert = session!!.peerCertificates[0] as X509Certificate
                    trusted = OkHostnameVerifier.verify(host, serverCert)
                } catch (ignored: SSLException) {
                }
            } else {
                // A host name is checked against the server certificate.
                trusted = OkHostnameVerifier.verify(host, session!!)
            }
        }

        return trusted
    }
}
