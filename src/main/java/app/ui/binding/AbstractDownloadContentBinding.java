/*
 * Declares the views of an in-progress download row, including an action image. Updates pass
 * through bindDownloadItem to the subclass's setDownloadItem, which DownloadContentBinding invokes
 * when its own data changes or it is fully invalidated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import binding.BaseBinding;
import binding.BindingComponent;

import com.code.app.view.download.DownloadDisplay;
import com.code.app.view.download.DownloadItemView;

public abstract class AbstractDownloadContentBinding extends BaseBinding {
   public final DownloadItemView itemView;
   public final ImageView iconView;
   /**
    * AppCompat image view for the row's action; this is the one view this layout has beyond those
    * of the completed-download variant.
    */
   public final AppCompatImageView actionView;
   public final TextView nameText;
   public final TextView sizeText;
   public DownloadDisplay downloadItem;

   public AbstractDownloadContentBinding(BindingComponent component, View rootView, DownloadItemView itemView, ImageView iconView, AppCompatImageView actionView, TextView nameText, TextView sizeText) {
      super(component, rootView, 0);
      this.itemView = itemView;
      this.iconView = iconView;
      this.actionView = actionView;
      this.nameText = nameText;
      this.sizeText = sizeText;
   }

   /**
    * Called by the containing binding; it only forwards, so the subclass decides how the item
    * reaches the views.
    */
   public void bindDownloadItem(DownloadDisplay item) {
      setDownloadItem(item);
   }

   public abstract void setDownloadItem(DownloadDisplay item);
}
