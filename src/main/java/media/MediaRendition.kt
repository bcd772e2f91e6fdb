package media

/** An HLS `#EXT-X-MEDIA` entry of a master playlist. */
class MediaRendition(val type: String, val groupId: String, val name: String, val uri: String)
