package inject;

/** A subcomponent's members injector (injector.MembersInjector). */
public interface ComponentInjector extends injector.MembersInjector {
}
