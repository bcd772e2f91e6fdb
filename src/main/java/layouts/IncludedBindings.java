package layouts;

import androidx.databinding.ViewDataBinding;

/** Included layouts of a binding layout (layoutNames is the same table as layouts). */
public class IncludedBindings extends ViewDataBinding.IncludedLayouts {
    public final String[][] layoutNames;

    public IncludedBindings(int bindingCount) {
        super(bindingCount);
        this.layoutNames = this.layouts;
    }
}
