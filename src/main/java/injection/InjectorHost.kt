package injection

/** The application that injects Android components (= dagger.android.HasAndroidInjector). */
typealias InjectorHost = dagger.android.HasAndroidInjector
