/*
 * Test helpers that play the JavaScript side of the bridge under Robolectric. startApp brings
 * MainActivity up to resumed, so the React context exists and has a current activity, and module
 * looks a native module up by name in that context. call hands a method the recording Settled
 * promise and pumps the main looper until the promise settles. video registers fake media for
 * MediaMetadataRetriever to read, and assertImage checks what a module wrote.
 */
package app.quarilix.mobile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import com.facebook.react.bridge.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Starts the app as the launcher does; the JavaScript side then finds the modules by name. */
fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup()

fun module(name: String) = (RuntimeEnvironment.getApplication() as MainApplication)
    .reactNativeHost.reactInstanceManager.currentReactContext.getNativeModule(name)

/** Calls a @ReactMethod with a Promise and idles the main looper until it settles. */
fun call(method: (Promise) -> Unit): Settled {
    val settled = Settled()
    method(settled)
    // Waits at most 10 s. Each pass runs queued main-thread work, and the sleep leaves other
    // threads time to settle the promise.
    val end = System.currentTimeMillis() + 10_000
    while (!settled.done && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("settled", settled.done)
    return settled
}

class Settled : Promise {
    @Volatile var done = false
    var value: Any? = null
    var code: String? = null

    override fun resolve(value: Any?) { this.value = value; done = true }
    override fun reject(code: String, message: String?) { this.code = code; done = true }
    /**
     * Every reject form ends in the two-argument one, so only the code is kept and messages are
     * dropped.
     */
    override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
}

/** A video for the device's media decoder: its duration in ms and a solid frame at each time in µs. */
fun video(name: String, durationMs: String, frames: Map<Long, Int>, width: Int = 8, height: Int = 8): String {
    val uri = Uri.parse("content://media/$name")
    val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
    // Times are in microseconds: 3_000_000L to Color.RED makes the frame at 3 s red.
    for ((timeUs, color) in frames) ShadowMediaMetadataRetriever.addFrame(source, timeUs, solid(color, width, height))
    return uri.toString()
}

fun solid(color: Int, width: Int, height: Int): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

fun assertImage(color: Int, width: Int, height: Int, path: String) {
    val image = BitmapFactory.decodeFile(path.removePrefix("file://"))
    assertEquals(width to height, image.width to image.height)
    val pixel = image.getPixel(width / 2, height / 2)
    // Compares red, green and blue of the centre pixel within 12 each, which allows for JPEG loss;
    // for Color.RED the expected values are 255, 0 and 0.
    for (shift in listOf(16, 8, 0)) {
        assertEquals("$path colour", (color shr shift and 255).toDouble(), (pixel shr shift and 255).toDouble(), 12.0)
    }
}
