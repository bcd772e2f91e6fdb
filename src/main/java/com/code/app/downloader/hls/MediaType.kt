/*
 * Holds the six string attributes of one media entry, its default flag included.
 */
package com.code.app.downloader.hls

data class MediaType(
    val type: String,
    val groupId: String,
    val name: String,
    val uri: String,
    val isDefault: String,
    val language: String
)
