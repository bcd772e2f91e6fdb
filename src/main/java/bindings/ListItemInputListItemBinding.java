/*
 * Binds a ListInputItem's title into the text view through a two-bit dirty mask: setting a
 * variable marks bit 1, invalidateAll sets bit 2, and executeBindings reads and clears the mask
 * under the lock before it writes the text.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BindingComponent;
import app.ui.binding.AbstractTextBinding;
import app.ui.binding.ObservableItemBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.code.app.view.main.listinput.ListInputItem;

/** Binding of list_item_input_list_item: an entry of the settings entry list (its title). */
public class ListItemInputListItemBinding extends AbstractTextBinding {
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   // bit 1: item changed, bit 2: full invalidation
   public long dirtyFlags;

   public ListItemInputListItemBinding(BindingComponent component, View rootView, ImageView iconView, TextView textView) {
      super(component, rootView, iconView, textView);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      this.data = variable;
      synchronized(this) {
         // Or-ing keeps a pending full invalidation (2) set alongside the item change, giving 3.
         this.dirtyFlags |= 1L;
      }
      this.notifyChange();
      this.requestRebind();
      return true;
   }

   @Override
   public final void executeBindings() {
      long dirty;
      synchronized(this) {
         dirty = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      // Mask 3 matches either bit, so both paths rewrite the title; data that isn't a
      // ListInputItem, null included, leaves the text as it was.
      if ((dirty & 3L) != 0L && this.data instanceof ListInputItem) {
         TextViewBindingAdapter.setText(this.textView, ((ListInputItem)this.data).getTitle());
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         return this.dirtyFlags != 0L;
      }
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         // This replaces the mask rather than or-ing into it; 2 still lies inside mask 3, so the
         // next executeBindings rewrites the title.
         this.dirtyFlags = 2L;
      }
      this.requestRebind();
   }
}
