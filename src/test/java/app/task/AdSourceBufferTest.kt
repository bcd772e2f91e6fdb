/*
 * Tests the ad-source queue through AdPreloader and through AdSourceBuffer directly. FakeAdSource
 * counts its loads and destroys and has a loaded flag that the tests switch. Eligibility is read
 * from the running application's ad settings on each use.
 */
package app.task

import app.mirevel.AdPreloader
import com.code.app.AppRunner
import com.code.app.MainApplication
import com.quatera.lib.FakeAdSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ConcurrentLinkedQueue

/** The ad-source queue: preload loads, cancel destroys, and a search leaves sources that still load alone. */
@RunWith(AppRunner::class)
class AdSourceBufferTest {
    private val eligibility get() = (RuntimeEnvironment.getApplication() as MainApplication).adManager.adSettings.get()

    @Test
    fun preloadLoadsEverySourceAndCancelDestroysThem() {
        val preloader = AdPreloader(eligibility)
        val a = FakeAdSource("a", false)
        val b = FakeAdSource("b", false)
        preloader.cache.addSource(a)
        preloader.cache.addSource(b)
        // A third source reuses the name "a". Only the first two are counted, but after cancelAll
        // the queue must hold none of the three.
        preloader.cache.addSource(FakeAdSource("a", false))
        preloader.preload()
        assertEquals(listOf(1, 1, 0, 0), listOf(a.loads, b.loads, a.destroys, b.destroys))
        preloader.cache.cancelAll()
        assertEquals(listOf(1, 1, 1, 1), listOf(a.loads, b.loads, a.destroys, b.destroys))
        // The test depends on the payload being a ConcurrentLinkedQueue.
        assertEquals(0, (preloader.cache.payload as ConcurrentLinkedQueue<*>).size)
    }

    @Test
    fun searchSkipsSourcesStillLoadingAndKeepsThem() {
        val buffer = AdSourceBuffer(16, false)
        val loading = FakeAdSource("first", false)
        val ready = FakeAdSource("second", true)
        buffer.addSource(loading)
        buffer.addSource(ready)
        // The source that is still loading is passed over without being destroyed, so it can be
        // found once it loads.
        assertSame(ready, buffer.findFirstAvailable(eligibility))
        assertEquals(0, loading.destroys)
        loading.loaded = true
        assertSame(loading, buffer.findFirstAvailable(eligibility))

        // Only sources named in the list stay, so "first" leaves the queue and "second" remains.
        buffer.reorderSources(listOf("second"))
        assertEquals(listOf(ready), (buffer.payload as ConcurrentLinkedQueue<*>).toList())
        ready.loaded = false
        // With the one remaining source not loaded, the search finds nothing.
        assertNull(buffer.findFirstAvailable(eligibility))
    }
}
