/*
 * Keeps whatever object is set as its variable but binds nothing itself, so the row's views hold
 * only what other code writes into them.
 */
package bindings;

import android.view.View;

import binding.BindingComponent;
import app.ui.binding.AbstractTextBinding;
import app.ui.binding.ObservableItemBinding;

/** Binding of list_item_file_info: it keeps its row item; the file-list adapter fills the views. */
public final class ListItemFileInfoBinding extends ObservableItemBinding {
   public ListItemFileInfoBinding(BindingComponent component, View rootView) {
      super(component, rootView, 0);
      this.setRootTag(rootView);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // Every variable id goes to the same data field and reports success, without requesting a
      // rebind.
      this.data = variable;
      return true;
   }

   @Override
   public final void executeBindings() {
   }

   @Override
   public final boolean hasPendingBindings() {
      // Always false, since executeBindings has nothing to do.
      return false;
   }

   @Override
   public final void invalidateAll() {
   }
}
