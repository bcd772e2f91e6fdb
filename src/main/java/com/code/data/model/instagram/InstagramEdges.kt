/*
 * Holders mirroring nested edges-and-node JSON: a caption's text is read through edges, then each
 * edge's node.
 */
package com.code.data.model.instagram

class InstagramEdgeCaption {
    var edges: List<InstagramCaptionEdge>? = null
}

class InstagramCaptionEdge {
    var node: InstagramCaptionNode? = null
}

class InstagramCaptionNode {
    var text: String? = null
}

class InstagramEdgeChildren {
    var edges: List<InstagramEdgeNode>? = null
}
