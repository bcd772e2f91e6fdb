package ea

/** A lazily made dependency (R8 name of dagger.Lazy). */
typealias a_2<T> = dagger.Lazy<T>
