// The Play Billing purchase-flow branch that R8 merged into app.promotion.ActionHandler (kinds
// of 6 and above); nothing of the app builds it. Kept out of the build (/work/tools/out.txt).
package app.promotion

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.J_2
import androidx.preference.Preference
import app.actions.ActionCallback
import app.billing.ProductInfo
import app.billing.ProductParams
import app.billing.SubscriptionOffer
import app.billingflow.PurchaseFlowParams
import app.clip.ClipboardHelper
import app.collections.ListHelpers
import dialogs.DialogConfig
import app.download.DownloadItemFactory
import app.util2.Helpers
import app.prefs.PreferenceStore
import app.ui.binding.AbstractBuyItemBinding
import com.code.app.safhelper.FileManager
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.Promotion
import com.google.android.gms.internal.measurement.p1_2
import com.google.android.gms.internal.play_billing.q
import com.limurse.iap.f_2
import java.util.ArrayList

// Callback that runs one of several actions, chosen by kind, on the three stored arguments.
class ActionHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function1<Any?, Any> {
    /**
     * The argument is the product details; first must be the purchase type, second the f_2
     * listener and third the J_2 activity, and any other types throw ClassCastException from the
     * casts. A null argument skips the whole flow and the call returns Unit.
     */
    override fun invoke(param: Any?): Any {
        // The when has only an else branch, so every kind value runs this purchase flow.
        when (this.kind) {
            else -> {
                val purchaseTypeParam = this.first as String
                val billingUpdatesListenerParam = this.second as f_2
                val activityParam = this.third as J_2
                val productDetailsParam = param as ProductInfo?
                if (productDetailsParam != null) {
                    // The list receives exactly one ProductParams, built from the argument, before
                    // the checks further down run on it.
                    val productDetailsParamsList = ArrayList<ProductParams?>()
                    val productDetailsParamsBuilder = p1_2()
                    // Set product details
                    productDetailsParamsBuilder.c = productDetailsParam
                    // A one-time offer's token, when present, goes into the builder's e field. For
                    // subscriptions the token from the block below replaces it.
                    if (productDetailsParam.getOneTimeOffer() != null) {
                        val offerToken = productDetailsParam.getOneTimeOffer()!!.offerToken
                        if (offerToken != null) {
                            // Set offer token
                            productDetailsParamsBuilder.e = offerToken
                        }
                    }
                    // For the subs type, the first subscription offer supplies the token.
                    // ListHelpers.getOrNull at index 0 yields null for an empty list, and a null
                    // offer list or null offer leaves the earlier token in place. A blank token
                    // makes require throw IllegalArgumentException.
                    if ("subs" == purchaseTypeParam) {
                        // Subscriptions require offer token
                        val subscriptionOfferDetails =
                            productDetailsParam.subscriptionOffers
                        if (subscriptionOfferDetails != null) {
                            val subscriptionOfferParam =
                                ListHelpers.getOrNull(
                                    0,
                                    subscriptionOfferDetails
                                ) as SubscriptionOffer?
                            if (subscriptionOfferParam != null) {
                                val offerTokenParam =
                                    subscriptionOfferParam.offerToken
                                require(!TextUtils.isEmpty(offerTokenParam)) { "offerToken can not be empty" }
                                // Replace offer token with subscription offer's token
                                productDetailsParamsBuilder.e = offerTokenParam
                            }
                        }
                    }
                    // ProductParams needs product details; here c holds the non-null argument
                    // assigned above.
                    if (productDetailsParamsBuilder.c == null) {
                        throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                    }
                    productDetailsParamsList.add(ProductParams(productDetailsParamsBuilder))
                    // The copy is checked for emptiness and for null entries. With the single add
                    // above it holds one element, so both checks pass.
                    val productDetailsParamsBuilderList =
                        ArrayList(productDetailsParamsList)
                    val empty = productDetailsParamsBuilderList.isEmpty()
                    require(!empty) { "Details of the products must be provided." }

                    for (productDetails in productDetailsParamsBuilderList) {
                        requireNotNull(productDetails) { "ProductDetailsParams cannot be null." }
                    }
                    val billingFlowParamsBuilder = PurchaseFlowParams()
                    // hasPackageName is true only when the first product's JSON has a non-empty
                    // packageName value; a missing key counts as absent.
                    billingFlowParamsBuilder.hasPackageName =
                        (!empty
                                && !productDetailsParamsBuilderList[0]!!.product.json.optString(
                            "packageName"
                        ).isEmpty())
                    billingFlowParamsBuilder.accountId = null

                    // TextUtils.isEmpty(null) is true, so isOfferPersonalized is false and
                    // isRewardedOfferPersonalized is true; the require below therefore passes.
                    val isOfferPersonalized =
                        (if (!TextUtils.isEmpty(null)
                            || !TextUtils.isEmpty(null)
                        ) true else false)
                    val isRewardedOfferPersonalized = TextUtils.isEmpty(null)
                    require(!(isOfferPersonalized && !isRewardedOfferPersonalized)
                    ) { "Please provide Old SKU purchase information(token/id) or original external transaction id, not both." }

                    // Helpers(3), an empty extra list and the product list passed through q.l
                    // complete the builder before launchPurchaseFlow receives it with the
                    // activity.
                    billingFlowParamsBuilder.updateParams = Helpers(3)
                    billingFlowParamsBuilder.extraItems = ArrayList()
                    billingFlowParamsBuilder.productParams = q.l(productDetailsParamsBuilderList)

                    // Launch the billing flow
                    billingUpdatesListenerParam.i
                        .launchPurchaseFlow(
                            activityParam,
                            billingFlowParamsBuilder
                        )
                }
                // Both the launched flow and the null-argument case return Unit; the caller gets
                // no result from the purchase itself.
                return Unit
            }
        }
        return Unit
    }
}
