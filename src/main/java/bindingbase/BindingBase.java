package bindingbase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import layouts.IncludedBindings;

/** The base of the bindings the app's mapper builds. */
public abstract class BindingBase extends ViewDataBinding {
    protected BindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static Object[] mapBindings(BindingComponent component, View root, int numBindings,
            IncludedBindings includes, SparseIntArray viewsWithIds) {
        return ViewDataBinding.mapBindings((DataBindingComponent) component, root, numBindings, includes, viewsWithIds);
    }

    /** Keeps this binding on its root view. */
    public void setRootView(View view) {
        setRootTag(view);
    }

    /** The views are complete once mapped; nothing else to set up. */
    public void initializeViews() {
    }
}
