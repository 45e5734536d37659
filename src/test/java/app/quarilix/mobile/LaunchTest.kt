/*
 * Checks that starting MainActivity initialises SoLoader. It also checks that the React context
 * registers the three native modules under the names JavaScript uses, and that resuming made the
 * activity the context's current one.
 */
package app.quarilix.mobile

import com.facebook.soloader.SoLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun `the launcher starts MainActivity with the native modules in its React context`() {
        val activity = startApp().get()
        val application = activity.application as MainApplication
        assertTrue(SoLoader.isInitialized())
        val context = application.reactNativeHost.reactInstanceManager.currentReactContext
        // Each name must equal the module's getName, the key the module is registered under.
        for (name in listOf("VideoThumbnailModule", "ThumbnailGenerator", "VideoPickerModule")) {
            assertEquals(name, context.getNativeModule(name)?.getName())
        }
        assertSame(activity, context.currentActivity)
    }
}
