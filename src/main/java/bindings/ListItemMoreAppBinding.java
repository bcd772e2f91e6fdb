package bindings;

import android.view.View;

import binding.BindingComponent;

/** list_item_more_app as the mapper builds it (app.ui.binding.MoreAppsBinding). */
public final class ListItemMoreAppBinding extends app.ui.binding.MoreAppsBinding {
   public ListItemMoreAppBinding(BindingComponent component, View rootView) {
      super(component, rootView);
   }
}
