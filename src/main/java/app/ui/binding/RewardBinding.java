/*
 * Fills the reward screen's title and total-gems texts from a Reward. setVariable accepts any id,
 * stores the value and sets bit 1. executeBindings clears the bits under the lock and, when bit 1
 * or 2 was set, computes both strings from the reward using the root view's context and writes
 * them. A null reward leaves both strings null, and those nulls are still written.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import binding.BindingComponent;
import textadapter.TextBindingAdapter;

import com.code.app.view.main.reward.model.Reward;
import com.google.android.material.button.MaterialButton;

public final class RewardBinding extends AbstractRewardBinding {
   public static final SparseIntArray viewIdMap;
   // bit 1: reward changed, bit 2: full invalidation
   public long dirtyFlags;

   static {
      // Six view ids mapped to slots 3 through 8; the map is filled once when the class loads.
      SparseIntArray map = new SparseIntArray();
      viewIdMap = map;
      map.put(2131361923, 3);
      viewIdMap.put(2131362670, 4);
      viewIdMap.put(2131362187, 5);
      viewIdMap.put(2131362285, 6);
      viewIdMap.put(2131361965, 7);
      viewIdMap.put(2131362270, 8);
   }

   public RewardBinding(BindingComponent component, View rootView, MaterialButton button, RecyclerView recycler, Toolbar toolbar, TextView titleText, TextView totalGemsText) {
      super(component, rootView, button, recycler, toolbar, titleText, totalGemsText);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // No variable id is checked. A value that is not a Reward fails this cast before the field
      // or the dirty bits change.
      this.reward = (Reward)variable;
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

      Reward currentReward = this.reward;
      // Mask 3 joins bit 1 (reward set) and bit 2 (invalidateAll).
      long changed = dirty & 3L;
      String totalGems;
      String adsFreeEndTitle;
      if (changed != 0L && currentReward != null) {
         totalGems = currentReward.getTotalGems(this.root.getContext());
         adsFreeEndTitle = currentReward.getAdsFreeEndTitle(this.root.getContext());
      } else {
         totalGems = null;
         adsFreeEndTitle = null;
      }

      // Guarded by the same mask, so a pass with no dirty bits leaves both texts untouched instead
      // of clearing them.
      if (changed != 0L) {
         TextBindingAdapter.setText(this.titleText, adsFreeEndTitle);
         TextBindingAdapter.setText(this.totalGemsText, totalGems);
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
         // Bit 2 alone passes the mask-3 check, so the next pass rewrites both texts.
         this.dirtyFlags = 2L;
      }

      this.requestRebind();
   }
}
