package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import layouts.IncludedBindings;

/** The base of the app's layout bindings; keeps the component that supplies their adapters. */
public abstract class BaseBinding extends bindingbase.BindingBase {
    public final BindingComponent bindingComponent;

    protected BaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        this.bindingComponent = (BindingComponent) bindingComponent;
    }

    /** A bound variable changed (the R8 name of notifyPropertyChanged). */
    protected void t() {
        notifyChange();
    }

    /** The bindings that need DataBindingUtils check for the component first. */
    protected void H() {
        ensureBindingComponentIsNotNull(app.utils.DataBindingUtils.class);
    }

    public static Object[] mapBindings(BindingComponent component, View root, int numBindings,
            IncludedBindings includes, SparseIntArray viewsWithIds) {
        return ViewDataBinding.mapBindings((DataBindingComponent) component, root, numBindings, includes, viewsWithIds);
    }
}
