/*
 * Declares the views of a completed download row. Item updates go through bindDownloadItem to the
 * subclass's setDownloadItem, and DownloadCompletedBinding calls bindDownloadItem whenever its own
 * data or full-invalidation bit is set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.app.view.download.DownloadDisplay;
import com.code.app.view.download.DownloadItemView;

public abstract class AbstractDownloadCompletedBinding extends BaseBinding {
   public final DownloadItemView itemView;
   public final ImageView iconView;
   public final TextView nameText;
   public final TextView sizeText;
   public DownloadDisplay downloadItem;

   public AbstractDownloadCompletedBinding(BindingComponent component, View rootView, DownloadItemView itemView, ImageView iconView, TextView nameText, TextView sizeText) {
      super(component, rootView, 0);
      this.itemView = itemView;
      this.iconView = iconView;
      this.nameText = nameText;
      this.sizeText = sizeText;
   }

   /**
    * Entry point used by the containing binding. It only forwards, so any change tracking must
    * live in the subclass's setDownloadItem.
    */
   public void bindDownloadItem(DownloadDisplay item) {
      setDownloadItem(item);
   }

   public abstract void setDownloadItem(DownloadDisplay item);
}
