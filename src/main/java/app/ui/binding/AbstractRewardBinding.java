/*
 * Holds the reward screen's button, list, toolbar, title and total-gems views along with the
 * Reward being shown. RewardBinding reads that reward to fill the title and total-gems texts.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.app.view.main.reward.model.Reward;
import com.google.android.material.button.MaterialButton;

public abstract class AbstractRewardBinding extends BaseBinding {
   /**
    * Equal to the 0 that the constructor below passes to the base class as its third argument.
    */
   public static final int defaultFlags = 0;
   public final MaterialButton button;
   public final RecyclerView recycler;
   public final Toolbar toolbar;
   public final TextView titleText;
   public final TextView totalGemsText;
   /**
    * RewardBinding computes the title and total-gems strings from this value when it rebinds.
    */
   public Reward reward;

   public AbstractRewardBinding(BindingComponent component, View rootView, MaterialButton button, RecyclerView recycler, Toolbar toolbar, TextView titleText, TextView totalGemsText) {
      super(component, rootView, 0);
      this.button = button;
      this.recycler = recycler;
      this.toolbar = toolbar;
      this.titleText = titleText;
      this.totalGemsText = totalGemsText;
   }
}
