package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.domain.app.model.App;

/**
 * Holds an app row's icon, title, subtitle and price views plus the app variable. Nothing here
 * writes to the views.
 */
public abstract class AbstractAppBinding extends BaseBinding {
   public final ImageView iconView;
   public final TextView titleText;
   public final TextView subtitleText;
   public final TextView priceText;
   public App app;

   public AbstractAppBinding(BindingComponent component, View rootView, ImageView iconView, TextView titleText, TextView subtitleText, TextView priceText) {
      super(component, rootView, 0);
      this.iconView = iconView;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.priceText = priceText;
   }
}
