package adapter

/** The banner carousel's adapter (easybanner stand-in). */
typealias BannerAdapter = com.code.app.easybanner.BannerAdapter
