package model

/** The banner carousel's page model (easybanner stand-in). */
typealias BannerItem = com.code.app.easybanner.BannerItem

typealias BannerType = com.code.app.easybanner.BannerType
