package promotion

/** The promotion popup (the one class: app.promotion.PromotionDialog). */
typealias PromotionManager = app.promotion.PromotionDialog
