/*
 * Fills a buy item row's three texts from a BuyItem and the current Reward, using dirty bits.
 * setVariable records which of the two variables changed and requests a rebind. executeBindings
 * takes and clears the bits under the lock, then recomputes and writes only the texts those bits
 * affect. The ads-free and deduction texts depend on the item alone, while the ads-free end text
 * also takes the reward.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import binding.BindingComponent;
import textadapter.TextBindingAdapter;

import com.code.app.view.main.reward.model.BuyItem;
import com.code.app.view.main.reward.model.Reward;

public final class BuyItemBinding extends AbstractBuyItemBinding {
   /**
    * Filled once when the class loads, mapping view ids to slot indexes.
    */
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   // bit 1: buy item changed, bit 2: reward changed, bit 4: full invalidation
   public long dirtyFlags;

   static {
      viewIdMap.put(2131362187, 4);
      viewIdMap.put(2131362285, 5);
      viewIdMap.put(2131362710, 6);
   }

   public BuyItemBinding(BindingComponent component, View rootView, FrameLayout container, TextView adsFreeText, TextView adsFreeEndText, TextView deductionText) {
      super(component, rootView, container, adsFreeText, adsFreeEndText, deductionText);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // Variable id 1 is the BuyItem and id 2 the Reward. Any other id returns false, leaving
      // state untouched so the caller knows the value was not taken.
      if (1 == variableId) {
         this.buyItem = (BuyItem)variable;
         synchronized(this) {
            this.dirtyFlags |= 1L;
         }
         this.notifyChange();
         this.requestRebind();
         return true;
      }

      if (2 == variableId) {
         this.reward = (Reward)variable;
         synchronized(this) {
            this.dirtyFlags |= 2L;
         }
         this.notifyChange();
         this.requestRebind();
         return true;
      }

      return false;
   }

   @Override
   public final void executeBindings() {
      long dirty;
      synchronized(this) {
         dirty = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      BuyItem item = this.buyItem;
      Reward currentReward = this.reward;
      // Mask 7 covers all three bits, so any change at all causes work. For example, a reward-only
      // change leaves 2 here.
      long anyChange = 7L & dirty;
      String adsFree = null;
      String deductionGems = null;
      String adsFreeEnd = null;
      if (anyChange != 0L) {
         // Mask 5 selects an item change (1) or full invalidation (4). A reward-only change (dirty
         // 2) skips these two item-only strings.
         if ((dirty & 5L) != 0L && item != null) {
            adsFree = item.getAdditionalAdsFree(this.root.getContext());
            deductionGems = item.getDeductionGems(this.root.getContext());
         }

         // Computed for any set bit because this text depends on both the item and the reward. A
         // null item leaves it null, and that null is still written below.
         if (item != null) {
            adsFreeEnd = item.getAdditionalAdsFreeEnd(this.root.getContext(), currentReward);
         }
      }

      // The same mask 5 guards the writes, so a reward-only change does not overwrite these views
      // with the nulls left above.
      if ((dirty & 5L) != 0L) {
         TextBindingAdapter.setText(this.adsFreeText, adsFree);
         TextBindingAdapter.setText(this.deductionText, deductionGems);
      }

      if (anyChange != 0L) {
         TextBindingAdapter.setText(this.adsFreeEndText, adsFreeEnd);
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
         // Sets the full-invalidation bit 4, which passes both the 5 and 7 masks, so all three
         // texts are rewritten on the next pass.
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }
}
