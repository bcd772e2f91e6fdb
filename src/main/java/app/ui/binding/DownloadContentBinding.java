/*
 * Wraps an included download-content layout and hands its DownloadDisplay to the inner
 * AbstractDownloadContentBinding. mapBindings fills three slots from the static IncludedBindings
 * table, and the private constructor picks the inner binding from slot 2 and links it back.
 * setVariable sets bit 1. executeBindings forwards the item when bit 1 or 2 is set, then flushes
 * the inner binding. hasPendingBindings and invalidateAll consult the inner binding as well.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import binding.BaseBinding;
import binding.BindingComponent;
import layouts.IncludedBindings;

import com.code.app.view.download.DownloadDisplay;
import com.code.app.view.download.DownloadItemViewContainer;

public final class DownloadContentBinding extends ObservableItemBinding {
   /**
    * Three slots: the DownloadItemViewContainer root at 0, a FrameLayout at 1 and the included
    * binding at 2.
    */
   public static final IncludedBindings includedBindings = new IncludedBindings(3);
   // bit 1: data changed, bit 2: full invalidation
   public long dirtyFlags = -1L;
   public final AbstractDownloadContentBinding contentBinding;

   static {
      // Registered as entry 0 with slot index 2, which matches the bindings[2] read in the
      // constructor.
      String[] layoutNames = new String[]{"inc_download_item_content"};
      int[] indexes = new int[]{2};
      int[] layoutIds = new int[]{2131558504};
      ((String[][])includedBindings.layoutNames)[0] = layoutNames;
      ((int[][])includedBindings.indexes)[0] = indexes;
      ((int[][])includedBindings.layoutIds)[0] = layoutIds;
   }

   public DownloadContentBinding(BindingComponent component, View rootView) {
      this(component, rootView, BaseBinding.mapBindings(component, rootView, 3, includedBindings, null));
   }

   private DownloadContentBinding(BindingComponent component, View rootView, Object[] bindings) {
      super(component, rootView, 0);
      FrameLayout frame = (FrameLayout)bindings[1];
      ((DownloadItemViewContainer)bindings[0]).setTag(null);
      this.contentBinding = (AbstractDownloadContentBinding)bindings[2];
      // A null inner binding is not linked back, but the methods below dereference it without a
      // check.
      if (this.contentBinding != null) {
         this.contentBinding.containingBinding = this;
      }

      this.setRootTag(rootView);
      // Sets bit 2 and invalidates the inner binding, so the first pass binds everything.
      this.invalidateAll();
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      this.data = (DownloadDisplay)variable;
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

      DownloadDisplay item = (DownloadDisplay)this.data;
      // Bit 1 (item set) or bit 2 (full invalidation) forwards the item, even when it is null.
      if ((dirty & 3L) != 0L) {
         this.contentBinding.bindDownloadItem(item);
      }

      // Always flushes the inner binding, so its own pending changes apply even if this binding
      // had none.
      this.contentBinding.executePendingBindings();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      // Pending work in either binding counts.
      return this.contentBinding.hasPendingBindings();
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      // Cascades to the inner binding so a full rebind refreshes the included layout too.
      this.contentBinding.invalidateAll();
      this.requestRebind();
   }
}
