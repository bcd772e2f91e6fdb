/*
 * Generic two-view text row: a text view plus an icon view, with an untyped data field that
 * subclasses cast to their own item type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;

public abstract class AbstractTextBinding extends BaseBinding {
   /**
    * Typed as View so both constructors can fill it. One passes an ImageView and the other a
    * TextView, which BuyItemTitleBinding casts back in order to set text on it.
    */
   public final View iconView;
   public final TextView textView;
   public Object data;

   public AbstractTextBinding(BindingComponent component, View rootView, ImageView iconView, TextView textView) {
      super(component, rootView, 0);
      this.iconView = iconView;
      this.textView = textView;
   }

   /**
    * Variant for rows whose second view is also a TextView; BuyItemTitleBinding uses this one.
    */
   public AbstractTextBinding(BindingComponent component, View rootView, TextView textView, TextView iconView) {
      super(component, rootView, 0);
      this.textView = textView;
      this.iconView = iconView;
   }
}
