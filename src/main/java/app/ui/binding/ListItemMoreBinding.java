/*
 * Shows a MoreAppItem in a row with an icon and three text views. bindItem stores the item, sets
 * dirty bit 1 and asks for a rebind. invalidateAll sets bit 2 instead. executeBindings reads and
 * clears the flags under the lock, then updates the views only when either bit is set and an item
 * is present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BindingComponent;
import binding.BaseBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.view.more.MoreAppItem;

/** Binding of list_item_more: a More-tab row (icon, headline or title, subtitle, note). */
public class ListItemMoreBinding extends BaseBinding {
   public final ImageView iconView;
   public final TextView titleText;
   public final TextView subtitleText;
   public final TextView valueText;
   public MoreAppItem item;
   // bit 1: item changed, bit 2: full invalidation
   public long dirtyFlags;

   public ListItemMoreBinding(BindingComponent component, View rootView, ImageView iconView, TextView titleText, TextView subtitleText, TextView valueText) {
      super(component, rootView, 0);
      this.iconView = iconView;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.valueText = valueText;
   }

   public final void bindItem(Object item) {
      this.item = (MoreAppItem)item;
      synchronized(this) {
         this.dirtyFlags |= 1L;
      }
      this.notifyChange();
      this.requestRebind();
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // Every variableId is accepted and passed to bindItem, so the result is always true.
      bindItem(variable);
      return true;
   }

   @Override
   public final void executeBindings() {
      long dirty;
      // Reading and clearing the flags under one lock means a bindItem that arrives during an
      // update sets a fresh bit and is picked up by the next pass.
      synchronized(this) {
         dirty = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      MoreAppItem item = this.item;
      // Mask 3 covers both bits, so a full invalidation (2) or an item change (1) alone is enough
      // to update the views.
      if ((dirty & 3L) != 0L && item != null) {
         // Example: with a null title, the string resource at getHeadlineId() is shown.
         String title = item.getTitle() != null ? item.getTitle() : this.root.getContext().getString(item.getHeadlineId());
         this.iconView.setImageResource(item.getIconId());
         TextViewBindingAdapter.setText(this.titleText, title);
         TextViewBindingAdapter.setText(this.subtitleText, item.getSubtitle());
         // A null subtitle hides its view so the row has no empty line.
         this.subtitleText.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
         TextViewBindingAdapter.setText(this.valueText, item.getNote());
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
         // Assigning instead of OR-ing drops a pending bit 1, which is harmless because mask 3
         // still triggers the full update.
         this.dirtyFlags = 2L;
      }
      this.requestRebind();
   }
}
