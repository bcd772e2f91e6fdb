/*
 * Base for a purchasable item row. It keeps a container and three text views, plus the BuyItem and
 * Reward that BuyItemBinding reads when it computes those texts.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.app.view.main.reward.model.BuyItem;
import com.code.app.view.main.reward.model.Reward;

public abstract class AbstractBuyItemBinding extends BaseBinding {
   public final FrameLayout container;
   public final TextView adsFreeText;
   public final TextView adsFreeEndText;
   public final TextView deductionText;
   public BuyItem buyItem;
   /**
    * BuyItemBinding reads this together with buyItem, so the ads-free end text can depend on the
    * reward currently shown as well as on the item.
    */
   public Reward reward;

   public AbstractBuyItemBinding(BindingComponent component, View rootView, FrameLayout container, TextView adsFreeText, TextView adsFreeEndText, TextView deductionText) {
      super(component, rootView, 0);
      this.container = container;
      this.adsFreeText = adsFreeText;
      this.adsFreeEndText = adsFreeEndText;
      this.deductionText = deductionText;
   }
}
