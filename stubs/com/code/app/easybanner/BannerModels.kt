package com.code.app.easybanner

/** Stand-in for the easybanner library's page model (the library is not served). */
class BannerItem {
    var url: String? = null
    var type: BannerType = BannerType.IMAGE
    var sizeMode: Int = 0
    var margin: Int = 0
}

enum class BannerType { IMAGE }
