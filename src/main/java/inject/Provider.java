package inject;

/** A provider of one binding of the app component (javax.inject.Provider). */
public interface Provider<T> extends javax.inject.Provider<T> {
}
