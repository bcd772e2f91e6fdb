package bindingbase;

/** The component the binding mapper hands to the bindings it builds. */
public interface BindingComponent extends binding.BindingComponent {
}
