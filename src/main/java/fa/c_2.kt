package fa

import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import e5.D_2

/** Something that injects its members' members (R8 name of HasAndroidInjector; a() = androidInjector()). */
interface c_2 : HasAndroidInjector {
    fun a(): D_2

    override fun androidInjector(): AndroidInjector<Any> = a()
}
