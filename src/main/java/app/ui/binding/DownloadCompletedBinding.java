/*
 * Wraps an included completed-download layout and forwards its DownloadDisplay to the inner
 * AbstractDownloadCompletedBinding. The public constructor asks BaseBinding.mapBindings for three
 * slots described by the static IncludedBindings table. The private constructor takes the inner
 * binding from slot 2 and links it back to this binding. setVariable sets bit 1; executeBindings
 * passes the item down on bit 1 or 2 and then flushes the inner binding. Pending-state checks and
 * invalidation also reach the inner binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import binding.BaseBinding;
import binding.BindingComponent;
import layouts.IncludedBindings;

import com.code.app.view.download.DownloadDisplay;
import com.code.app.view.download.DownloadItemViewContainer;

public final class DownloadCompletedBinding extends ObservableItemBinding {
   /**
    * Three slots: the DownloadItemViewContainer root at 0, a FrameLayout at 1 and the included
    * layout's binding at 2.
    */
   public static final IncludedBindings includedBindings = new IncludedBindings(3);
   // bit 1: data changed, bit 2: full invalidation
   public long dirtyFlags = -1L;
   public final AbstractDownloadCompletedBinding completedBinding;

   static {
      // Entry 0 of the table registers this layout name and id at slot index 2, which is where the
      // constructor later reads the inner binding.
      String[] layoutNames = new String[]{"inc_download_item_content_completed"};
      int[] indexes = new int[]{2};
      int[] layoutIds = new int[]{2131558505};
      ((String[][])includedBindings.layoutNames)[0] = layoutNames;
      ((int[][])includedBindings.indexes)[0] = indexes;
      ((int[][])includedBindings.layoutIds)[0] = layoutIds;
   }

   public DownloadCompletedBinding(BindingComponent component, View rootView) {
      this(component, rootView, BaseBinding.mapBindings(component, rootView, 3, includedBindings, null));
   }

   private DownloadCompletedBinding(BindingComponent component, View rootView, Object[] bindings) {
      super(component, rootView, 0);
      FrameLayout frame = (FrameLayout)bindings[1];
      ((DownloadItemViewContainer)bindings[0]).setTag(null);
      this.completedBinding = (AbstractDownloadCompletedBinding)bindings[2];
      // A null inner binding is not linked back, but executeBindings, hasPendingBindings and
      // invalidateAll all dereference it without a check.
      if (this.completedBinding != null) {
         this.completedBinding.containingBinding = this;
      }

      this.setRootTag(rootView);
      // Sets bit 2 and invalidates the inner binding, so the first pass binds everything in both
      // bindings.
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
      // Mask 3 means the item was set (1) or everything was invalidated (2). A null item is still
      // passed down.
      if ((dirty & 3L) != 0L) {
         this.completedBinding.bindDownloadItem(item);
      }

      // Runs even when this binding had no dirty bits, so work pending only in the inner binding
      // is still applied.
      this.completedBinding.executePendingBindings();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      // Reports pending work when either this binding or the inner one has dirty state.
      return this.completedBinding.hasPendingBindings();
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      // Invalidates the inner binding too, so a full rebind refreshes every view in the included
      // layout.
      this.completedBinding.invalidateAll();
      this.requestRebind();
   }
}
