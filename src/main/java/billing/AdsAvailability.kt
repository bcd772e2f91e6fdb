package billing

/** Whether ads may be shown (= app.purchase.AdsEligibility). */
typealias AdsAvailability = app.purchase.AdsEligibility
