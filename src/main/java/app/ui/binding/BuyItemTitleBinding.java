/*
 * Shows a BuyItem's title and gem count in a two-text row, using AbstractTextBinding's untyped
 * data slot. Every variable id is accepted and cast to BuyItem. executeBindings writes both texts
 * whenever the data bit or the full-invalidation bit is set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import binding.BindingComponent;
import textadapter.TextBindingAdapter;

import com.code.app.view.main.reward.model.BuyItem;

public class BuyItemTitleBinding extends AbstractTextBinding {
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   // bit 1: data changed, bit 2: full invalidation
   public long dirtyFlags;

   static {
      viewIdMap.put(2131362715, 3);
   }

   public BuyItemTitleBinding(BindingComponent component, View rootView, TextView textView, TextView iconView) {
      super(component, rootView, textView, iconView);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // No variable id is checked. A value that is not a BuyItem fails this cast before data or
      // the dirty bits change.
      this.data = (BuyItem)variable;
      synchronized(this) {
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

      BuyItem item = (BuyItem)this.data;
      // Mask 3 joins bit 1 (data set) and bit 2 (invalidateAll).
      long changed = dirty & 3L;
      String gems;
      String titleText;
      if (changed != 0L && item != null) {
         gems = item.getGems(this.root.getContext());
         titleText = item.getTitleText(this.root.getContext());
      } else {
         gems = null;
         titleText = null;
      }

      if (changed != 0L) {
         TextBindingAdapter.setText(this.textView, titleText);
         // iconView holds a TextView here, because this class uses the two-TextView constructor,
         // so the cast lets it receive the gem text.
         TextBindingAdapter.setText((TextView)this.iconView, gems);
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags == 0L) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      this.requestRebind();
   }
}
