/*
 * Turns an inflated root view and a layout id into the matching binding object for thirteen
 * layouts. A static SparseIntArray first maps each incoming layout id to a local code from 1 to
 * 13; unknown ids map to 0 and yield null. For a known code, the root view's tag must name the
 * expected layout variant, or an IllegalArgumentException is raised. Most branches collect the
 * layout's views by position through BindingBase.mapBindings, build the binding from them, set
 * every dirty bit, clear the view tags and run executePendingBindings once. Reverse lookups, from
 * tag to layout id and from local id to name, go through separate lookup tables.
 */
package com.code.app;

import text.MessageFormatter;

import bindingbase.BinderMapper;
import bindingbase.BindingBase;
import bindingbase.BindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.AppItemBindingImpl;
import app.ui.binding.BuyItemBinding;
import app.ui.binding.DownloadCompletedBinding;
import app.ui.binding.DownloadContentBinding;
import app.ui.binding.DownloadItemBinding;
import app.ui.binding.DownloadItemBindingImpl;
import app.ui.binding.DownloadItemCompactBindingImpl;
import bindings.ListItemFileInfoBinding;
import bindings.ListItemInputListItemBinding;
import bindings.ListItemMoreAppBinding;
import bindings.ListItemMoreBinding;
import bindings.ListItemRedeemBinding;
import app.ui.binding.RewardBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.code.app.view.download.DownloadItemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DataBinderMapperImpl extends BinderMapper {
   /**
    * These local codes are the switch cases in getDataBinder, but the static block and the switch
    * use the same numbers as literals, so a change here must be mirrored in both places.
    */
   private static final int LAYOUT_FRAGMENTREDEEMCONFIRMATION = 1;
   private static final int LAYOUT_FRAGMENTREWARDPROFILE = 2;
   private static final int LAYOUT_INCDOWNLOADITEMCONTENT = 3;
   private static final int LAYOUT_INCDOWNLOADITEMCONTENTCOMPLETED = 4;
   private static final int LAYOUT_LAYOUTDOWNLOADINFO = 5;
   private static final int LAYOUT_LISTITEMAPP = 6;
   private static final int LAYOUT_LISTITEMDOWNLOAD = 7;
   private static final int LAYOUT_LISTITEMDOWNLOADCOMPLETED = 8;
   private static final int LAYOUT_LISTITEMFILEINFO = 9;
   private static final int LAYOUT_LISTITEMINPUTLISTITEM = 10;
   private static final int LAYOUT_LISTITEMMORE = 11;
   private static final int LAYOUT_LISTITEMMOREAPP = 12;
   private static final int LAYOUT_LISTITEMREDEEM = 13;
   /**
    * Sized for the thirteen entries. Keys are the layoutId values accepted by getDataBinder and
    * values are the local codes. SparseIntArray.get returns 0 for a missing key, which is why 0 is
    * never used as a code.
    */
   private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);
   static {
      // Example: a layoutId of 2131558504 maps to code 3, which selects the
      // inc_download_item_content branch.
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558493, 1);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558497, 2);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558504, 3);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558505, 4);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558526, 5);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558536, 6);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558539, 7);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558540, 8);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558541, 9);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558543, 10);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558544, 11);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558545, 12);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131558547, 13);
   }

   @Override
   public List<BinderMapper> collectDependencies() {
      // Capacity 1 because exactly one dependency, the androidx base-adapters mapper, is returned.
      ArrayList<BinderMapper> result = new ArrayList<BinderMapper>(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
   }

   @Override
   public String convertBrIdToString(int localId) {
      // The value is cast, so the table must hold a String or null for the id.
      return (String)lookup.BrLookup.keys.get(localId);
   }

   @Override
   public BindingBase getDataBinder(BindingComponent bindingComponent, View view, int layoutId) {
      // Unknown layout ids come back as 0 from the sparse array and fall to the final else, which
      // returns null without touching the view.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
         Object tag = view.getTag();
         // A known layout with an untagged root is treated as an error rather than a miss, so it
         // throws instead of returning null.
         if(tag == null) {
            throw new RuntimeException("view must have a tag");
         } else {
            BindingBase result;
            // Each case accepts only the tag with the _0 suffix for its layout. Any other non-null
            // tag, including a different suffix, throws IllegalArgumentException rather than
            // returning null.
            switch(localizedLayoutId) {
            case 1:
               if("layout/fragment_redeem_confirmation_0".equals(tag)) {
                  Object bindings = BuyItemBinding.viewIdMap;
                  // The array from mapBindings holds seven slots, index 0 for a ConstraintLayout
                  // and 1 to 6 for the views read below. The count passed must exceed the highest
                  // index read, or the array reads go out of bounds.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 7, null, BuyItemBinding.viewIdMap);
                  FrameLayout contentLayout = (FrameLayout)((Object[])bindings)[4];
                  LottieAnimationView animationView = (LottieAnimationView)((Object[])bindings)[5];
                  TextView adsFreeText = (TextView)((Object[])bindings)[1];
                  TextView adsFreeEndText = (TextView)((Object[])bindings)[2];
                  TextView deductionText = (TextView)((Object[])bindings)[3];
                  TextView extraText = (TextView)((Object[])bindings)[6];
                  // The binding is built from the frame layout and three text views, and those
                  // text views are then read back through its fields.
                  BuyItemBinding binding = new BuyItemBinding(bindingComponent, view, contentLayout, adsFreeText, adsFreeEndText, deductionText);
                  // A mask of -1 has every bit on, so every flag is set when
                  // executePendingBindings runs below.
                  binding.dirtyFlags = -1L;
                  ((ConstraintLayout)((Object[])bindings)[0]).setTag((Object)null);
                  // Once the views are held by the binding, their tags are cleared, after
                  // construction and before the first execute.
                  binding.adsFreeText.setTag((Object)null);
                  binding.adsFreeEndText.setTag((Object)null);
                  binding.deductionText.setTag((Object)null);
                  // Attaching the root comes before the first executePendingBindings call, the
                  // same order the other full branches follow.
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               // Reached only when the tag is non-null but not the expected string; the message is
               // built from the received tag.
               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for fragment_redeem_confirmation is invalid. Received: "));
            case 2:
               if("layout/fragment_reward_profile_0".equals(tag)) {
                  Object bindings = RewardBinding.viewIdMap;
                  // Nine slots: index 0 is a ConstraintLayout, and 1 to 8 are the header, list,
                  // toolbar and button views read below.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 9, null, RewardBinding.viewIdMap);
                  AppBarLayout appBarLayout = (AppBarLayout)((Object[])bindings)[3];
                  MaterialButton actionButton = (MaterialButton)((Object[])bindings)[7];
                  ConstraintLayout headerLayout = (ConstraintLayout)((Object[])bindings)[5];
                  RecyclerView recyclerView = (RecyclerView)((Object[])bindings)[8];
                  LottieAnimationView animationView = (LottieAnimationView)((Object[])bindings)[6];
                  Toolbar toolbar = (Toolbar)((Object[])bindings)[4];
                  TextView titleText = (TextView)((Object[])bindings)[2];
                  TextView totalGemsText = (TextView)((Object[])bindings)[1];
                  // The binding takes the action button, the list, the toolbar and the two text
                  // views whose tags are cleared next.
                  RewardBinding binding = new RewardBinding(bindingComponent, view, actionButton, recyclerView, toolbar, titleText, totalGemsText);
                  binding.dirtyFlags = -1L;
                  ((ConstraintLayout)((Object[])bindings)[0]).setTag((Object)null);
                  binding.titleText.setTag((Object)null);
                  binding.totalGemsText.setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for fragment_reward_profile is invalid. Received: "));
            case 3:
               if("layout/inc_download_item_content_0".equals(tag)) {
                  Object bindings = DownloadItemCompactBindingImpl.sViewsWithIds;
                  // Fourteen slots, 0 to 13. Slot 0 is the DownloadItemView itself, and the three
                  // action buttons sit at 11 to 13.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 14, null, DownloadItemCompactBindingImpl.sViewsWithIds);
                  DownloadItemView itemView = (DownloadItemView)((Object[])bindings)[0];
                  ImageButton firstActionButton = (ImageButton)((Object[])bindings)[11];
                  ImageButton secondActionButton = (ImageButton)((Object[])bindings)[12];
                  ImageButton thirdActionButton = (ImageButton)((Object[])bindings)[13];
                  ImageView iconView = (ImageView)((Object[])bindings)[3];
                  AppCompatImageView actionView = (AppCompatImageView)((Object[])bindings)[4];
                  MaterialProgressBar progressBar = (MaterialProgressBar)((Object[])bindings)[7];
                  TextView infoText = (TextView)((Object[])bindings)[5];
                  TextView detailText = (TextView)((Object[])bindings)[6];
                  TextView footerText = (TextView)((Object[])bindings)[10];
                  TextView nameText = (TextView)((Object[])bindings)[2];
                  TextView progressText = (TextView)((Object[])bindings)[8];
                  TextView progressDetailText = (TextView)((Object[])bindings)[9];
                  TextView sizeText = (TextView)((Object[])bindings)[1];
                  DownloadItemCompactBindingImpl binding = new DownloadItemCompactBindingImpl(bindingComponent, view, itemView, iconView, actionView, nameText, sizeText);
                  // This binding sets its dirty mask through a setter rather than a field, then
                  // runs initializeViews before the tags are cleared.
                  binding.setMDirtyFlags(-1L);
                  binding.initializeViews();
                  binding.itemView.setTag((Object)null);
                  binding.iconView.setTag((Object)null);
                  binding.actionView.setTag((Object)null);
                  binding.nameText.setTag((Object)null);
                  binding.sizeText.setTag((Object)null);
                  // No setRootView call is made in this branch. Instead the binding is stored on
                  // the root view as a keyed tag under a fixed id, which leaves the view's plain
                  // tag alone.
                  view.setTag(2131362048, binding);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for inc_download_item_content is invalid. Received: "));
            case 4:
               if("layout/inc_download_item_content_completed_0".equals(tag)) {
                  // Only the component and root view are passed, and this branch does no view
                  // mapping, dirty-mask setup, tag clearing or executePendingBindings of its own.
                  result = new DownloadItemBindingImpl(bindingComponent, view);
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for inc_download_item_content_completed is invalid. Received: "));
            case 5:
               if("layout/layout_download_info_0".equals(tag)) {
                  // No static id map is passed here, and the result is typed as Object[] directly.
                  // It has seven slots, with index 0 the ConstraintLayout and 1 to 6 the views
                  // below.
                  Object[] bindings = BindingBase.mapBindings(bindingComponent, view, 7, null, null);
                  ImageView iconView = (ImageView)bindings[6];
                  TextView titleText = (TextView)bindings[1];
                  TextView statusText = (TextView)bindings[3];
                  TextView sizeText = (TextView)bindings[5];
                  TextView totalSizeText = (TextView)bindings[4];
                  TextView actionText = (TextView)bindings[2];
                  // The constructor takes all six child views, so each one has its tag cleared
                  // below, along with the container at index 0.
                  DownloadItemBinding binding = new DownloadItemBinding(bindingComponent, view, iconView, titleText, statusText, sizeText, totalSizeText, actionText);
                  binding.dirtyFlags = -1L;
                  binding.initializeViews();
                  binding.iconView.setTag((Object)null);
                  ((ConstraintLayout)bindings[0]).setTag((Object)null);
                  binding.titleText.setTag((Object)null);
                  binding.statusText.setTag((Object)null);
                  binding.sizeText.setTag((Object)null);
                  binding.totalSizeText.setTag((Object)null);
                  binding.actionText.setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for layout_download_info is invalid. Received: "));
            case 6:
               if("layout/list_item_app_0".equals(tag)) {
                  Object bindings = AppItemBindingImpl.sViewsWithIds;
                  // Six slots: 0 is a LinearLayout, and 1 to 5 are the icon, the three texts and
                  // the action button.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 6, null, AppItemBindingImpl.sViewsWithIds);
                  AppCompatImageButton actionButton = (AppCompatImageButton)((Object[])bindings)[5];
                  ImageView iconView = (ImageView)((Object[])bindings)[1];
                  TextView descriptionText = (TextView)((Object[])bindings)[3];
                  TextView subtitleText = (TextView)((Object[])bindings)[4];
                  TextView nameText = (TextView)((Object[])bindings)[2];
                  AppItemBindingImpl binding = new AppItemBindingImpl(bindingComponent, view, iconView, descriptionText, subtitleText, nameText);
                  binding.setMDirtyFlags(-1L);
                  binding.initializeViews();
                  binding.iconView.setTag((Object)null);
                  ((LinearLayout)((Object[])bindings)[0]).setTag((Object)null);
                  binding.descriptionText.setTag((Object)null);
                  binding.subtitleText.setTag((Object)null);
                  binding.nameText.setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_app is invalid. Received: "));
            case 7:
               if("layout/list_item_download_0".equals(tag)) {
                  // As in the completed-content case, only the component and view are handed over.
                  result = new DownloadContentBinding(bindingComponent, view);
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_download is invalid. Received: "));
            case 8:
               if("layout/list_item_download_completed_0".equals(tag)) {
                  result = new DownloadCompletedBinding(bindingComponent, view);
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_download_completed is invalid. Received: "));
            case 9:
               if("layout/list_item_file_info_0".equals(tag)) {
                  // Same shape as cases 4, 7 and 8: construction alone.
                  result = new ListItemFileInfoBinding(bindingComponent, view);
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_file_info is invalid. Received: "));
            case 10:
               if("layout/list_item_input_list_item_0".equals(tag)) {
                  Object bindings = ListItemInputListItemBinding.viewIdMap;
                  // Four slots: 0 a ConstraintLayout, 1 the icon, 2 the text, 3 the action button.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 4, null, ListItemInputListItemBinding.viewIdMap);
                  ImageButton actionButton = (ImageButton)((Object[])bindings)[3];
                  ImageView iconView = (ImageView)((Object[])bindings)[1];
                  TextView textView = (TextView)((Object[])bindings)[2];
                  ListItemInputListItemBinding binding = new ListItemInputListItemBinding(bindingComponent, view, iconView, textView);
                  binding.dirtyFlags = -1L;
                  // initializeViews runs after the dirty mask is set and before the tags are
                  // cleared, the same order as in cases 3, 5, 6 and 11.
                  binding.initializeViews();
                  ((ImageView)binding.iconView).setTag((Object)null);
                  ((ConstraintLayout)((Object[])bindings)[0]).setTag((Object)null);
                  binding.textView.setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_input_list_item is invalid. Received: "));
            case 11:
               if("layout/list_item_more_0".equals(tag)) {
                  // Five slots read by position with no static id map: 0 a LinearLayout, 1 the
                  // icon, and 2 to 4 the value, title and subtitle texts.
                  Object[] bindings = BindingBase.mapBindings(bindingComponent, view, 5, null, null);
                  ImageView iconView = (ImageView)bindings[1];
                  TextView titleText = (TextView)bindings[3];
                  TextView subtitleText = (TextView)bindings[4];
                  TextView valueText = (TextView)bindings[2];
                  ListItemMoreBinding binding = new ListItemMoreBinding(bindingComponent, view, iconView, titleText, subtitleText, valueText);
                  binding.dirtyFlags = -1L;
                  binding.initializeViews();
                  binding.iconView.setTag((Object)null);
                  ((LinearLayout)bindings[0]).setTag((Object)null);
                  binding.titleText.setTag((Object)null);
                  binding.subtitleText.setTag((Object)null);
                  binding.valueText.setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_more is invalid. Received: "));
            case 12:
               if("layout/list_item_more_app_0".equals(tag)) {
                  result = new ListItemMoreAppBinding(bindingComponent, view);
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_more_app is invalid. Received: "));
            case 13:
               if("layout/list_item_redeem_0".equals(tag)) {
                  Object bindings = ListItemRedeemBinding.viewIdMap;
                  // Four slots: 0 a CardView, and 1 to 3 the title, subtitle and value texts.
                  bindings = BindingBase.mapBindings(bindingComponent, view, 4, null, ListItemRedeemBinding.viewIdMap);
                  TextView titleText = (TextView)((Object[])bindings)[1];
                  TextView subtitleText = (TextView)((Object[])bindings)[2];
                  TextView valueText = (TextView)((Object[])bindings)[3];
                  ListItemRedeemBinding binding = new ListItemRedeemBinding(bindingComponent, view, titleText, subtitleText);
                  binding.dirtyFlags = -1L;
                  ((CardView)((Object[])bindings)[0]).setTag((Object)null);
                  binding.titleText.setTag((Object)null);
                  ((TextView)binding.subtitleText).setTag((Object)null);
                  binding.setRootView(view);
                  binding.executePendingBindings();
                  result = binding;
                  break;
               }

               throw new IllegalArgumentException(MessageFormatter.format(tag, "The tag for list_item_redeem is invalid. Received: "));
            default:
               // Every put in the static block uses a code from 1 to 13, and each has a case, so
               // this returns null only if the table gains a code without a matching case.
               result = null;
            }

            return result;
         }
      } else {
         return null;
      }
   }

   @Override
   public BindingBase getDataBinder(BindingComponent bindingComponent, View[] views, int layoutId) {
      // Returns null in every case, but first throws if the first view of a known layout lacks a
      // tag. A null or empty array skips that check.
      if(views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
         throw new RuntimeException("view must have a tag");
      }
      return null;
   }

   @Override
   public int getLayoutId(String tag) {
      if(tag == null) {
         // 0 signals an unknown tag, matching the 0 that SparseIntArray returns for a missing
         // layout id.
         return 0;
      } else {
         Integer tmpVal = (Integer)lookup.LayoutIdLookup.keys.get(tag);
         // A tag missing from the table also yields 0, instead of failing when unboxing null.
         return tmpVal == null?0:tmpVal.intValue();
      }
   }
}
