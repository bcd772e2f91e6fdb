/*
 * Gson targets for Pinterest JSON: a pin's images come as a size-keyed list, carousels as slots of
 * further pins, and story pins as pages whose blocks, or the page itself, carry an image list or a
 * video container. Each class has a no-argument constructor with defaults, so keys missing from
 * the JSON leave fields null, empty or 0.
 */
package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

/**
 * Width and height stay 0 when the JSON omits them, so a 0 may come from a missing key as well as
 * from the data.
 */
class PinterestImage(var url: String = "", var width: Int = 0, var height: Int = 0)

/** The sizes of one pin image, keyed like the page JSON ("orig", "736x", ...). */
class PinterestImageList {
    /**
     * "original" and "orig" are separate fields, each filled only from its own key, so code
     * wanting the full size has to check both.
     */
    @SerializedName("original") var imageOriginal: PinterestImage? = null
    @SerializedName("orig") var imageOrig: PinterestImage? = null
    @SerializedName("png") var imagePng: PinterestImage? = null
    @SerializedName("750x") var image750x: PinterestImage? = null
    @SerializedName("736x") var image736x: PinterestImage? = null
    @SerializedName("600x") var image600x: PinterestImage? = null
    @SerializedName("564x") var image564x: PinterestImage? = null
    @SerializedName("474x") var image474x: PinterestImage? = null
    @SerializedName("236x") var image236x: PinterestImage? = null
    @SerializedName("170x") var image170x: PinterestImage? = null
    @SerializedName("136x") var image136x: PinterestImage? = null
    @SerializedName("60x") var image60x: PinterestImage? = null
}

/**
 * Only url is nullable; thumbnail defaults to empty text and the sizes to 0.
 */
class PinterestVideo(
    var url: String? = null,
    var thumbnail: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var isLiveStream: Boolean = false,
)

class PinterestCarouselData {
    /**
     * Each slot is read as a whole pin, so carousels nest pin objects inside a pin.
     */
    @SerializedName("carousel_slots") var carouselSlots: List<PinterestPin>? = null
}

class PinterestStoryPinData {
    var pages: List<PinterestStoryPage>? = null
}

/**
 * Media can sit on the page itself or inside its blocks, and any of these may be null.
 */
class PinterestStoryPage {
    var blocks: List<PinterestStoryBlock>? = null
    var video: PinterestVideoContainer? = null
    var image: PinterestStoryImage? = null
}

class PinterestStoryBlock {
    var image: PinterestStoryImage? = null
    var video: PinterestVideoContainer? = null
}

class PinterestStoryImage {
    var images: PinterestImageList? = null
}

class PinterestResponseResources {
    var data: PinterestResponseResourcesData? = null
}

/**
 * One named entry of a multi-resource reply; its response wraps a single pin under data.
 */
class PinterestMultiResourcesResponses {
    var name: String? = null
    var response: PinterestResourceResponse? = null
}

class PinterestResourceResponse {
    var data: PinterestPin? = null
}
