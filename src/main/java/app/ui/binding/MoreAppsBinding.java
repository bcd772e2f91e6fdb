/*
 * Wraps an included list_item_more layout inside a MoreAppView and forwards a MoreAppItem to the
 * inner ListItemMoreBinding. mapBindings fills four slots using the static include table and the
 * view-id map. The private constructor takes the inner binding from slot 2 and links it back to
 * this binding. setVariable sets bit 1; executeBindings forwards the item on bit 1 or 2 and then
 * flushes the inner binding, whose state is also consulted by hasPendingBindings and
 * invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import binding.BaseBinding;
import binding.BindingComponent;
import layouts.IncludedBindings;
import app.view.more.MoreAppItem;

import com.code.app.view.more.apps.MoreAppView;

public class MoreAppsBinding extends ObservableItemBinding {
   /**
    * Four slots: the MoreAppView root at 0, a LinearLayout at 1, the included binding at 2 and a
    * RecyclerView at 3.
    */
   public static final IncludedBindings includedBindings = new IncludedBindings(4);
   public static final SparseIntArray viewIdMap;
   // bit 1: data changed, bit 2: full invalidation
   public long dirtyFlags = -1L;
   public final ListItemMoreBinding itemBinding;

   static {
      // Registered under entry 1, the LinearLayout's slot, with the included layout placed at
      // index 2.
      String[] layoutNames = new String[]{"list_item_more"};
      int[] indexes = new int[]{2};
      int[] layoutIds = new int[]{2131558544};
      ((String[][])includedBindings.layoutNames)[1] = layoutNames;
      ((int[][])includedBindings.indexes)[1] = indexes;
      ((int[][])includedBindings.layoutIds)[1] = layoutIds;
      viewIdMap = new SparseIntArray();
      // Maps one view id to slot 3, where the constructor reads the RecyclerView.
      viewIdMap.put(2131362270, 3);
   }

   public MoreAppsBinding(BindingComponent component, View rootView) {
      this(component, rootView, BaseBinding.mapBindings(component, rootView, 4, includedBindings, viewIdMap));
   }

   private MoreAppsBinding(BindingComponent component, View rootView, Object[] bindings) {
      super(component, rootView, 0);
      RecyclerView recycler = (RecyclerView)bindings[3];
      ((MoreAppView)bindings[0]).setTag(null);
      ((LinearLayout)bindings[1]).setTag(null);
      this.itemBinding = (ListItemMoreBinding)bindings[2];
      // A null inner binding is not linked back, but the methods below dereference it without a
      // check.
      if (this.itemBinding != null) {
         this.itemBinding.containingBinding = this;
      }

      this.setRootTag(rootView);
      // Sets bit 2 and invalidates the inner binding, so the first pass binds both.
      this.invalidateAll();
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // Every variable id is accepted. A value that is not a MoreAppItem fails this cast before
      // any state changes.
      this.data = (MoreAppItem)variable;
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

      MoreAppItem item = (MoreAppItem)this.data;
      if ((dirty & 3L) != 0L) {
         // Forwards on bit 1 or 2; a null item is passed through as is.
         this.itemBinding.bindItem(item);
      }

      // Runs on every pass, so changes pending only in the inner binding still reach its views.
      this.itemBinding.executePendingBindings();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      // Pending work in either binding counts.
      return this.itemBinding.hasPendingBindings();
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      // Cascades so a full rebind also refreshes the included list item.
      this.itemBinding.invalidateAll();
      this.requestRebind();
   }
}
