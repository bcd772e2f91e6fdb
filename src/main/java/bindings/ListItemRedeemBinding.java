package bindings;

import android.view.View;
import android.widget.TextView;

import binding.BindingComponent;

/** list_item_redeem as the mapper builds it: title (textView) and gems (iconView) of a BuyItem. */
public final class ListItemRedeemBinding extends app.ui.binding.BuyItemTitleBinding {
   public final TextView titleText;
   public final TextView subtitleText;

   public ListItemRedeemBinding(BindingComponent component, View rootView, TextView titleText, TextView subtitleText) {
      super(component, rootView, titleText, subtitleText);
      this.titleText = titleText;
      this.subtitleText = subtitleText;
   }
}
