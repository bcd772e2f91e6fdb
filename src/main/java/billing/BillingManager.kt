package billing

/** The billing controller (the one class: IabController). */
typealias BillingManager = IabController
