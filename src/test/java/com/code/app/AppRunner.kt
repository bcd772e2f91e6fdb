package com.code.app

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric's runner, with the manifest's content providers created before Application.onCreate
 * as Android does (Robolectric leaves that to its simulator): androidx.startup's provider sets up
 * WorkManager and the process lifecycle there. Each test starts a new application, so the startup
 * singletons of the previous one are forgotten first.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        forget(sandbox, "androidx.startup.AppInitializer", "sInstance")
        forget(sandbox, "androidx.work.impl.WorkManagerImpl", "sDefaultInstance", "sDelegatedInstance")
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    private fun forget(sandbox: Sandbox, className: String, vararg fields: String) {
        val type = Class.forName(className, false, sandbox.robolectricClassLoader)
        for (name in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
