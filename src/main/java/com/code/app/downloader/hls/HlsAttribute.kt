package com.code.app.downloader.hls

/**
 * The value of ATTR in an HLS tag line such as `#EXT-X-MEDIA:TYPE=AUDIO,URI="a,b.m3u8"`: a quoted
 * value may hold commas, and the quotes are dropped. "" when the line has no such attribute.
 */
internal fun hlsAttribute(line: String, attr: String): String {
    var i = line.indexOf(':') + 1
    while (i in 1 until line.length) {
        val eq = line.indexOf('=', i)
        if (eq < 0) return ""
        val name = line.substring(i, eq).trim()
        val quoted = eq + 1 < line.length && line[eq + 1] == '"'
        val end = if (quoted) line.indexOf('"', eq + 2).let { if (it < 0) line.length else it } else
            line.indexOf(',', eq + 1).let { if (it < 0) line.length else it }
        val value = line.substring(if (quoted) eq + 2 else eq + 1, end)
        if (name == attr) return value
        i = line.indexOf(',', end) + 1
    }
    return ""
}
