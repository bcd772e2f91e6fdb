/*
 * Keeps each binding on its root view's tag and maps a layout's tagged views and included layouts
 * to binding slots. It runs executeBindings at once or, after requestRebind, from one posted
 * main-looper message. Both paths go through the containing binding when the layout is included in
 * another.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

/**
 * Stand-in for androidx.databinding's runtime ViewDataBinding (the runtime is not served here):
 * finds the bound views of a pre-processed layout (tags "layout/NAME_0" and "binding_N"), keeps
 * the binding on its root view and runs executeBindings when asked or after a change.
 */
public abstract class ViewDataBinding implements Observable {
    public final View root;
    protected final DataBindingComponent mBindingComponent;
    private final ArrayList<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    /** The binding that includes this one (an included layout); it runs this one's bindings. */
    public ViewDataBinding containingBinding;
    private boolean rebindPosted;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * localFieldCount is ignored, so no field or LiveData observers are kept, unlike the library,
     * which keeps that many to rebind when they change.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = (DataBindingComponent) bindingComponent;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    /** True while this binding runs executeBindings (its included bindings then run their own). */
    private boolean executing;

    public void executePendingBindings() {
        if (containingBinding != null && !containingBinding.executing) {
            containingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executing = true;
            try {
                executeBindings();
            } finally {
                executing = false;
            }
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (rebindPosted) return;
            rebindPosted = true;
        }
        // This posts a plain main-looper message, where the library waits for the next frame and
        // for a started lifecycle owner.
        MAIN.post(() -> {
            synchronized (this) {
                rebindPosted = false;
            }
            executePendingBindings();
        });
    }

    /**
     * The body is empty, so the owner is dropped, unlike the library, which keeps it for LiveData
     * observers and to hold rebinds until the owner is started.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    protected void ensureBindingComponentIsNotNull(Class<?> oneExample) {
        if (mBindingComponent == null) {
            throw new IllegalStateException("Required DataBindingComponent is null in class "
                    + getClass().getSimpleName() + ". A BindingAdapter in " + oneExample.getCanonicalName()
                    + " is not static and requires an object to use, retrieved from the DataBindingComponent.");
        }
    }

    public void setRootTag(View view) {
        view.setTag(com.code.app.R.id.dataBinding, this);
    }

    public void setContainedBinding(ViewDataBinding included) {
        if (included != null) included.containingBinding = this;
    }

    public static ViewDataBinding getBinding(View v) {
        Object tag = v == null ? null : v.getTag(com.code.app.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback c : new ArrayList<>(callbacks)) c.onPropertyChanged(this, fieldId);
    }

    /** Views of a bound layout by index: tagged ones by their tag, others through viewsWithIds. */
    public static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(component, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) return;
        String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
        int indexInIncludes = -1;
        boolean isBound = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscore = tag.lastIndexOf('_');
            int index = underscore > 0 ? parseInt(tag, underscore + 1) : -1;
            if (index >= 0) {
                if (bindings[index] == null) bindings[index] = view;
                indexInIncludes = includes == null ? -1 : index;
                isBound = true;
            }
        } else if (tag != null && tag.startsWith("binding_")) {
            int index = parseInt(tag, 8);
            if (index >= 0) {
                if (bindings[index] == null) bindings[index] = view;
                indexInIncludes = includes == null ? -1 : index;
                isBound = true;
            }
        }
        if (!isBound && viewsWithIds != null && view.getId() > 0) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            boolean isInclude = false;
            if (indexInIncludes >= 0 && child.getTag() instanceof String) {
                String childTag = (String) child.getTag();
                int slash = childTag.indexOf('/');
                if (childTag.startsWith("layout") && childTag.endsWith("_0") && slash > 0) {
                    String name = childTag.substring(slash + 1, childTag.length() - 2);
                    String[] names = includes.layouts[indexInIncludes];
                    for (int j = 0; names != null && j < names.length; j++) {
                        if (name.equals(names[j])) {
                            int index = includes.indexes[indexInIncludes][j];
                            if (bindings[index] == null) {
                                bindings[index] = DataBindingUtil.bind(component, child,
                                        includes.layoutIds[indexInIncludes][j]);
                            }
                            isInclude = true;
                            break;
                        }
                    }
                }
            }
            if (!isInclude) mapBindings(component, child, bindings, includes, viewsWithIds, false);
        }
    }

    private static int parseInt(String s, int start) {
        try {
            return Integer.parseInt(s.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Which included layouts (by name) sit below which bound view, and their binding slots. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
