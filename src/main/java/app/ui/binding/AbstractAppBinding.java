/*
 * Holds the icon, description, subtitle and name views of an app layout, together with the App
 * they show. Subclasses supply the logic that fills these views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.domain.app.model.App;

public abstract class AbstractAppBinding extends BaseBinding {
   public final ImageView iconView;
   public final TextView descriptionText;
   public final TextView subtitleText;
   public final TextView nameText;
   /**
    * The field is assigned directly, and nothing in this class rebinds the views when it changes.
    */
   public App app;

   public AbstractAppBinding(BindingComponent component, View rootView, ImageView iconView, TextView descriptionText, TextView subtitleText, TextView nameText) {
      super(component, rootView, 0);
      this.iconView = iconView;
      this.descriptionText = descriptionText;
      this.subtitleText = subtitleText;
      this.nameText = nameText;
   }
}
