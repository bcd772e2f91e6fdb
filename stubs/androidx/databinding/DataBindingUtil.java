/*
 * Inflates or takes a layout's root view and asks each mapper in turn for its binding: first the
 * app's DataBinderMapperImpl, loaded by name, then that mapper's dependencies.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.databinding.DataBindingUtil: inflates a layout and hands its root to the
 * app's mapper (com.code.app.DataBinderMapperImpl and its dependencies), which builds the binding.
 */
public final class DataBindingUtil {
    private static final List<bindingbase.BinderMapper> MAPPERS = new ArrayList<>();
    private static DataBindingComponent defaultComponent;

    private DataBindingUtil() {
    }

    private static synchronized List<bindingbase.BinderMapper> mappers() {
        if (MAPPERS.isEmpty()) {
            bindingbase.BinderMapper app;
            try {
                // Loaded by name, as the real runtime's MergedDataBinderMapper does.
                app = (bindingbase.BinderMapper) Class.forName("com.code.app.DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data-binding mapper", e);
            }
            MAPPERS.add(app);
            MAPPERS.addAll(app.collectDependencies());
        }
        return MAPPERS;
    }

    public static void setDefaultComponent(DataBindingComponent component) {
        defaultComponent = component;
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent component) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Here and in setContentView only one child view is bound, where the library binds every
        // view the inflation added, as an array when there is more than one.
        if (attachToParent && parent != null) view = parent.getChildAt(parent.getChildCount() - 1);
        return bind(component, view, layoutId);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, defaultComponent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent component) {
        T binding = getBinding(root);
        if (binding != null) return binding;
        Object tag = root.getTag();
        int layoutId = 0;
        for (bindingbase.BinderMapper m : mappers()) {
            layoutId = m.getLayoutId(tag instanceof String ? (String) tag : null);
            if (layoutId != 0) break;
        }
        if (layoutId == 0) throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        return bind(component, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        for (bindingbase.BinderMapper m : mappers()) {
            ViewDataBinding b = m.getDataBinder(component, root, layoutId);
            if (b != null) return (T) b;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(defaultComponent, content.getChildAt(0), layoutId);
    }
}
