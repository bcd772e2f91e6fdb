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
    private lateinit var loader: ClassLoader

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        loader = sandbox.robolectricClassLoader
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        forget(sandbox, "androidx.startup.AppInitializer", "sInstance")
        forget(sandbox, "androidx.work.impl.WorkManagerImpl", "sDefaultInstance", "sDelegatedInstance")
        forget(sandbox, "com.code.app.downloader.manager.ClientProvider", "client")
        forget(sandbox, "com.code.app.safhelper.SafManagerProvider", "instance")
        renewLazy(sandbox, "com.code.app.downloader.hls.HlsDownloadManager", "instance\$delegate")
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * An AsyncTask still running (the settings' config save) ends before this test's main looper is
     * reset: left to finish later, its onPostExecute would run in the next test's start, before that
     * app has its WorkManager.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val tasks = Class.forName("android.os.AsyncTask", true, loader).getField("THREAD_POOL_EXECUTOR").get(null) as java.util.concurrent.ThreadPoolExecutor
        val end = System.currentTimeMillis() + 5000
        while ((tasks.activeCount > 0 || tasks.queue.isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(10)
        super.afterTest(method, bootstrappedMethod)
    }

    /** A `by lazy` singleton made anew on its next use (the downloader's HLS manager). */
    private fun renewLazy(sandbox: Sandbox, className: String, field: String) {
        val loader = sandbox.robolectricClassLoader
        val type = Class.forName(className, false, loader)
        val function0 = Class.forName("kotlin.jvm.functions.Function0", false, loader)
        val init = java.lang.reflect.Proxy.newProxyInstance(loader, arrayOf(function0)) { _, m, _ ->
            if (m.name == "invoke") type.getDeclaredConstructor().newInstance() else null
        }
        val lazy = Class.forName("kotlin.LazyKt", true, loader).getMethod("lazy", function0).apply { isAccessible = true }.invoke(null, init)
        // The field is static final: only Unsafe writes it.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val f = type.getDeclaredField(field)
        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), lazy)
    }

    private fun forget(sandbox: Sandbox, className: String, vararg fields: String) {
        val type = Class.forName(className, false, sandbox.robolectricClassLoader)
        for (name in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
