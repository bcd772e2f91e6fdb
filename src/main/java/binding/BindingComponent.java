package binding;

/** What the app's bindings get from their component: its binding adapters. */
public interface BindingComponent {
    app.utils.DataBindingUtils getDataBindingUtils();
}
