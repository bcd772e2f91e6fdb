/*
 * Splits the header value on semicolons, takes the first part, lowercased, as the disposition
 * type, and scans the parameters after it for a file name.
 */
package header

import java.net.URLDecoder

/** Reads the file name of a Content-Disposition header (RFC 6266: filename*= wins over filename=). */
object ContentDispositionParser {
    class ContentDisposition(val type: String, val fileName: String?)

    fun parse(value: String): ContentDisposition {
        val parts = value.split(';').map { it.trim() }
        var name: String? = null
        for (part in parts.drop(1)) {
            val key = part.substringBefore('=').trim().lowercase()
            // A parameter without '=' gets an empty value, and surrounding quotes are stripped.
            val raw = part.substringAfter('=', "").trim().trim('"')
            if (key == "filename*") {
                // For filename*=UTF-8''a%20b.txt the charset is UTF-8 and the encoded part is
                // a%20b.txt, which decodes to "a b.txt"; without '' the whole value is decoded as
                // UTF-8.
                val encoded = raw.substringAfter("''", raw)
                val charset = raw.substringBefore("'", "UTF-8").ifEmpty { "UTF-8" }
                // Plus signs are escaped so URLDecoder keeps them literal instead of turning them
                // into spaces; an unknown charset name or a malformed % escape makes URLDecoder
                // throw.
                return ContentDisposition(parts[0].lowercase(), URLDecoder.decode(encoded.replace("+", "%2B"), charset))
            }
            if (key == "filename") name = raw
        }
        return ContentDisposition(parts[0].lowercase(), name)
    }
}
