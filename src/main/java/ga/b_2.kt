package ga

/** A fragment that gets its members injected (R8 name of dagger-android's DaggerFragment). */
typealias b_2 = dagger.android.support.DaggerFragment
