package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BindingComponent;

/** list_item_more as the mapper builds it (the row binding of app.ui.binding). */
public final class ListItemMoreBinding extends app.ui.binding.ListItemMoreBinding {
   public ListItemMoreBinding(BindingComponent component, View rootView, ImageView iconView, TextView titleText, TextView subtitleText, TextView valueText) {
      super(component, rootView, iconView, titleText, subtitleText, valueText);
   }
}
