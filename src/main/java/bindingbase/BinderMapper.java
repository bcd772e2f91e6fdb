/*
 * Declares what a binding mapper answers: a binding from one root view or several views for a
 * layout id, a layout id for a tag, and a BR id's name.
 */
package bindingbase;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.List;

/** Layout id -> binding: what the app's DataBinderMapperImpl answers for its binding layouts. */
public abstract class BinderMapper {
    public abstract ViewDataBinding getDataBinder(BindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(BindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /**
     * Subclasses that don't override this report no other mappers, as an immutable list.
     */
    public List<BinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
