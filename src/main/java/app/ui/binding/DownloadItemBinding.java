/*
 * Fills a download row from the DownloadInfoTexts carried by a DownloadDisplay: icon, title,
 * status, size, total size and action. setVariable sets bit 1 and requests a rebind.
 * executeBindings clears the bits under the lock, reads every value from the update when bit 1 or
 * 2 is set, and sets extra bits that decide whether the fallback values hasIcon and
 * getDefaultAction are queried. Image loading and visibility go through the binding component's
 * data binding utils, and texts go through TextBindingAdapter.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;
import formatting.SizeFormatter;
import textadapter.TextBindingAdapter;

import com.code.app.view.download.DownloadInfoTexts;
import com.code.app.view.download.DownloadDisplay;

public final class DownloadItemBinding extends BaseBinding {
   public final ImageView iconView;
   public final TextView titleText;
   public final TextView statusText;
   public final TextView sizeText;
   public final TextView totalSizeText;
   public final TextView actionText;
   // bits 1-2: item changed / full invalidation; bits 4-32 record which fallback values must be read
   public long dirtyFlags;
   /**
    * Replaced by setVariable. Only its downloadUpdate field is read.
    */
   public DownloadDisplay downloadItem;

   public DownloadItemBinding(BindingComponent component, View rootView, ImageView iconView, TextView titleText, TextView statusText, TextView sizeText, TextView totalSizeText, TextView actionText) {
      super(component, rootView, 0);
      this.iconView = iconView;
      this.titleText = titleText;
      this.statusText = statusText;
      this.sizeText = sizeText;
      this.totalSizeText = totalSizeText;
      this.actionText = actionText;
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      this.downloadItem = (DownloadDisplay)variable;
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

      DownloadDisplay item = this.downloadItem;
      // Bit 1 (item set) or bit 2 (invalidateAll). When both are clear, every value stays null or
      // false and no view is touched.
      long changed = dirty & 3L;
      DownloadInfoTexts update;
      String action;
      boolean iconShown;
      String sizeValue;
      boolean hasAction;
      boolean hasTitle;
      String titleLine;
      boolean hasSize;
      boolean hasTotalSize;
      boolean hasStatus;
      String statusLine;
      String totalSizeLine;
      String iconUrl;
      if (changed != 0L) {
         if (item != null) {
            // A null item and an item with a null update are treated alike: all values fall back
            // to null, false or zero.
            update = item.downloadUpdate;
         } else {
            update = null;
         }

         long totalSize;
         String status;
         String title;
         if (update != null) {
            action = update.getAction();
            iconShown = update.isIconShown();
            iconUrl = update.getIconUrl();
            title = update.getTitle();
            sizeValue = update.getSizeText();
            totalSize = update.getTotalSize();
            status = update.getStatus();
         } else {
            totalSize = 0L;
            title = null;
            sizeValue = null;
            status = null;
            action = null;
            iconShown = false;
            iconUrl = null;
         }

         if (changed != 0L) {
            // When the update already shows the icon, bit 0x20 is set and hasIcon is never asked.
            // Otherwise bit 0x10 makes the code below ask for it.
            if (iconShown) {
               dirty |= 0x20L;
            } else {
               dirty |= 0x10L;
            }
         }

         hasAction = action != null;
         hasTitle = title != null;
         // A null title still yields text that ends in "null". hasTitle is false in that case and
         // is passed to setVisible for this view.
         titleLine = this.titleText.getResources().getString(2131952001) + ": " + title;
         hasSize = sizeValue != null;
         // Only a positive total counts. Zero, which is also the value when there is no update,
         // makes hasTotalSize false, yet the formatted line below is still built.
         hasTotalSize = totalSize > 0L;
         String formattedTotalSize = SizeFormatter.formatSize(totalSize);
         hasStatus = status != null;
         statusLine = this.statusText.getResources().getString(2131952002) + ": " + status;
         if ((dirty & 3L) != 0L) {
            // Bit 8 marks that the update supplies its own action. Bit 4 asks for the default
            // action below.
            if (hasAction) {
               dirty |= 8L;
            } else {
               dirty |= 4L;
            }
         }

         totalSizeLine = this.totalSizeText.getResources().getString(2131952003) + ": " + formattedTotalSize;
      } else {
         update = null;
         titleLine = null;
         sizeValue = null;
         statusLine = null;
         hasAction = false;
         hasTitle = false;
         hasSize = false;
         hasTotalSize = false;
         totalSizeLine = null;
         hasStatus = false;
         iconUrl = null;
         action = null;
         iconShown = false;
      }

      // Queried only when bit 0x10 was set above. For example, iconShown false with hasIcon true
      // still makes the icon visible.
      boolean iconAvailable = (dirty & 0x10L) != 0L && update != null ? update.hasIcon() : false;
      // Queried only when the update's action was null (bit 4), so a present action never triggers
      // this call.
      String defaultAction = (dirty & 4L) != 0L && update != null ? update.getDefaultAction() : null;
      long changedNow = dirty & 3L;
      String actionLine;
      boolean iconVisible;
      if (changedNow != 0L) {
         // The update's own action wins; the default action fills in only when that action is
         // null.
         String shownAction = hasAction ? action : defaultAction;
         // Visible when the update marks the icon as shown, or otherwise when hasIcon returned
         // true.
         iconVisible = iconShown ? true : iconAvailable;
         actionLine = this.actionText.getResources().getString(2131952010) + ": " + shownAction;
      } else {
         actionLine = null;
         iconVisible = false;
      }

      if (changedNow != 0L) {
         // loadImage is called with iconUrl even when it is null; visibility is decided separately
         // from iconVisible.
         this.bindingComponent.getDataBindingUtils().loadImage(this.iconView, iconUrl);
         this.bindingComponent.getDataBindingUtils().setVisible(this.iconView, iconVisible);
         TextBindingAdapter.setText(this.titleText, titleLine);
         this.bindingComponent.getDataBindingUtils().setVisible(this.titleText, hasTitle);
         TextBindingAdapter.setText(this.statusText, statusLine);
         this.bindingComponent.getDataBindingUtils().setVisible(this.statusText, hasStatus);
         TextBindingAdapter.setText(this.sizeText, sizeValue);
         this.bindingComponent.getDataBindingUtils().setVisible(this.sizeText, hasSize);
         TextBindingAdapter.setText(this.totalSizeText, totalSizeLine);
         this.bindingComponent.getDataBindingUtils().setVisible(this.totalSizeText, hasTotalSize);
         // actionText gets no visibility call, so it is always given text on a change, with the
         // default action used when needed.
         TextBindingAdapter.setText(this.actionText, actionLine);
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
         // Bit 2 alone passes every mask-3 check, so the next pass recomputes all values and
         // writes every view.
         this.dirtyFlags = 2L;
      }

      this.requestRebind();
   }
}
