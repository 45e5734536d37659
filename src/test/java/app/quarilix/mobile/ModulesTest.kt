package app.quarilix.mobile

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The media store's MIME types, by the file's ending. */
class MediaStoreProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = if (uri.path!!.endsWith(".mp4")) "video/mp4" else "image/png"
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    /**
     * Never registered with the fake decoder, so the thumbnail modules skip it rather than reject.
     */
    private val unreadable = "content://media/unreadable.mp4"

    @Test
    fun `pickVideo opens the photo picker for videos and resolves the picked MP4s`() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val picker = module("VideoPickerModule") as VideoPickerModule
        // The activity is only created, not resumed, so the context has no current activity and
        // pickVideo rejects with Error.
        assertEquals("Error", call { picker.pickVideo(it) }.code)

        var activity = controller.start().resume().get()
        fun pick(vararg names: String) = call { promise ->
            picker.pickVideo(promise)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
            assertEquals("video/*", request.intent.type)
            assertEquals(20, request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
            val clip = ClipData.newRawUri(null, Uri.parse("content://media/${names[0]}"))
            for (name in names.drop(1)) clip.addItem(ClipData.Item(Uri.parse("content://media/$name")))
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        // Only a.mp4 has the type video/mp4, so the array holds that URI alone.
        val picked = pick("a.mp4", "b.png").value as ReadableArray
        assertEquals(listOf("content://media/a.mp4"), List(picked.size()) { picked.getString(it) })
        assertEquals("No MP4 files", pick("b.png").code)
        // activity now refers to the recreated instance, so the next pick checks that the module
        // starts the picker from the context's new current activity.
        activity = controller.recreate().get()
        assertEquals(1, (pick("c.mp4").value as ReadableArray).size())
    }

    @Test
    fun `getMultiVideoThumbnailFlow saves each readable video's frame at 3 s`() {
        startApp()
        val colors = listOf(Color.RED, Color.BLUE)
        // Two 5 s videos, one red and one blue, each with its only frame at 3 s; the unreadable
        // URI follows as a third input.
        val uris = colors.mapIndexed { i, color -> video("v$i.mp4", "5000", mapOf(3_000_000L to color)) }
        val module = module("VideoThumbnailModule") as VideoThumbnailModule
        val videos = call { module.getMultiVideoThumbnailFlow(Arguments.fromList(uris + unreadable), it) }.value as ReadableArray

        assertEquals(2, videos.size())
        for (i in colors.indices) {
            val video = videos.getMap(i)!!
            // name is the URI's last path segment, and duration is the metadata string 5000,
            // unchanged.
            assertEquals(listOf(uris[i], "video/mp4", "v$i.mp4", "5000"),
                listOf("videoUrl", "type", "name", "duration").map { video.getString(it) })
            assertEquals(0, video.getInt("thumbnailIndex"))
            val image = video.getArray("imageFromVideo")!!.getMap(0)!!
            assertEquals("image/jpeg", image.getString("type"))
            assertEquals(File(image.getString("uri")!!).name, image.getString("name"))
            assertImage(colors[i], 8, 8, image.getString("uri")!!)
        }
    }

    @Test
    fun `getThumbnailsFromVideo saves nine frames from the start to 8 of 9 parts`() {
        startApp()
        // Colour i is rgb(30i, 255 - 30i, 0); for example, i = 2 gives rgb(60, 195, 0), placed at
        // i seconds.
        val colors = List(9) { Color.rgb(it * 30, 255 - it * 30, 0) }
        // 9000 ms split into 9 parts gives steps of 1000 ms, so frames are taken at 0 to 8000 ms,
        // each on a registered frame.
        val uri = video("v.mp4", "9000", colors.withIndex().associate { (i, color) -> i * 1_000_000L to color })
        val module = module("VideoThumbnailModule") as VideoThumbnailModule
        val frames = call { module.getThumbnailsFromVideo(uri, it) }.value as ReadableArray

        assertEquals(9, frames.size())
        for (i in colors.indices) assertImage(colors[i], 8, 8, frames.getMap(i)!!.getString("uri")!!)
        assertEquals("image/jpeg", frames.getMap(0)!!.getString("type"))
        assertEquals(0, (call { module.getThumbnailsFromVideo(unreadable, it) }.value as ReadableArray).size())
    }

    @Test
    fun `generateThumbnails scales evenly spaced frames of a 40-minute video to PNGs`() {
        startApp()
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE)
        // A 200x100 video lasting 2400000 ms (40 minutes). Four thumbnails over 2400 s fall 600 s
        // apart, at 0, 600, 1200 and 1800 s.
        val uri = video("v.mp4", "2400000", colors.withIndex().associate { (i, color) -> i * 600_000_000L to color }, 200, 100)
        val module = module("ThumbnailGenerator") as ThumbnailGeneratorModule
        // Width 50 keeps the 2:1 aspect, so the height is 100 * 50 / 200 = 25.
        val paths = call { module.generateThumbnails(uri, 50, 4, it) }.value as ReadableArray

        assertEquals(4, paths.size())
        for (i in colors.indices) {
            val path = paths.getString(i)!!
            assertEquals("file:// .png", path.take(7) + " " + path.takeLast(4))
            assertImage(colors[i], 50, 25, path)
        }
        assertEquals("THUMBNAIL_ERROR", call { module.generateThumbnails(uri, 50, 0, it) }.code)
    }

    @Test
    fun `bitmaps convert to JPEG bytes and to Base64 JPEG text`() {
        val bitmap = solid(Color.RED, 4, 4)
        val ints = convertBitmapToByteArray(bitmap)
        // Each int is one signed byte of the JPEG, so toByte rebuilds the exact stream that
        // BitmapFactory must then decode.
        val bytes = ByteArray(ints.size()) { ints.getInt(it).toByte() }

        assertEquals(listOf(-1, -40), listOf(ints.getInt(0), ints.getInt(1)))
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        // The Base64 text decodes to the same bytes.
        assertArrayEquals(bytes, Base64.decode(convertBitmapToBase64(bitmap), Base64.DEFAULT))
    }
}
