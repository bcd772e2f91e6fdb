/*
 * Base that gives container bindings an untyped data field, which each subclass casts to its own
 * item type.
 */
package app.ui.binding;

import android.view.View;

import binding.BaseBinding;

public abstract class ObservableItemBinding extends BaseBinding {
   public Object data;

   public ObservableItemBinding(Object component, View rootView, int localFieldCount) {
      super(component, rootView, localFieldCount);
   }
}
