package androidx.databinding;

/**
 * Stand-in for the DataBindingComponent that the data-binding compiler generates: one getter per
 * binding-adapter class with instance methods (here the app's DataBindingUtils, declared by the
 * app's own binding.BindingComponent).
 */
public interface DataBindingComponent extends bindingbase.BindingComponent {
}
