package products

/** The subscription products by their role (app.billing.ProductIds). */
object ProductIds {
    const val SUBSCRIPTION_PRIMARY = app.billing.ProductIds.SUB_YEARLY
    const val SUBSCRIPTION_SECONDARY = app.billing.ProductIds.SUB_MONTHLY
}
