/*
 * Dialog callback that, per kind, either counts one more dismissal or records an interaction in
 * the owner's preferences, and in every case clears the owner's promoShown flag. Kind 1 records an
 * interaction, while kind 0 and every other kind share the dismissal path.
 */
package app.promotion

import dialog.ContentDialog as d_2

// Records how the user left the promotion dialog.
class PromotionDialogListener(
    val owner: PromotionDialog,
    val kind: Int
) : Function1<d_2, Unit> {
    override fun invoke(dialog: d_2): Unit {
        when (kind) {
            0 -> {
                // Read-then-write increment: a missing count starts at 0, so the first dismissal
                // stores 1.
                owner.getPreferences().edit()
                    .putInt(
                        "LAST_PROMOTION_DISMISS_PREF_KEY",
                        owner.getPreferences().getInt(
                            "LAST_PROMOTION_DISMISS_PREF_KEY",
                            0
                        ) + 1
                    )
                    .apply()
                owner.promoShown = false
            }
            1 -> {
                owner.getPreferences().edit()
                    .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", true)
                    .apply()
                owner.promoShown = false
            }
            else -> {
                owner.getPreferences().edit()
                    .putInt(
                        "LAST_PROMOTION_DISMISS_PREF_KEY",
                        owner.getPreferences().getInt(
                            "LAST_PROMOTION_DISMISS_PREF_KEY",
                            0
                        ) + 1
                    )
                    .apply()
                owner.promoShown = false
            }
        }
        return Unit
    }
}
