package app.quarilix.mobile

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThumbnailGeneratorModule internal constructor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "ThumbnailGenerator"
    }

    /**
     * Resolves with an array of file URI strings in frame order. A thumbnailCount of 0 makes the
     * interval a Long division by zero, which throws inside generateThumbnail and rejects the
     * promise.
     */
    @ReactMethod
    fun generateThumbnails(videoUri: String, qualityDimension: Int, thumbnailCount: Int, promise: Promise) {
        val context = reactApplicationContext
        val uri = Uri.parse(videoUri)

        // Starts on the main thread. withContext moves only frame extraction to the default pool,
        // so the saving loop below runs back on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val thumbnails = withContext(Dispatchers.Default) {
                    generateThumbnail(videoUri = uri, context = context, qualityDimension = qualityDimension, thumbnailCount = thumbnailCount)
                }
                val pathsArray = WritableNativeArray()
                // The index keeps names distinct within one call, and the millisecond timestamp
                // added in saveBitmap separates names across calls.
                thumbnails.forEachIndexed { index, bitmap ->
                    val path = saveBitmap(bitmap, context.cacheDir, "thumbnail_$index")
                    pathsArray.pushString(path)
                }
                promise.resolve(pathsArray)
            } catch (e: Exception) {
                promise.reject("THUMBNAIL_ERROR", e.message, e)
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap, directory: File, fileName: String): String {
        val timestamp = System.currentTimeMillis()
        val fileNameWithTimestamp = "thumbnail_$timestamp"

        val file = File(directory, "${fileNameWithTimestamp}_${fileName}.png")

        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return "file://${file.absolutePath}"
    }

    /**
     * Throws if the source cannot be opened, reports no duration, or returns no frame. A failure
     * while scaling one frame only prints the stack trace and drops that frame, so the list can be
     * shorter than thumbnailCount.
     */
    private fun generateThumbnail(videoUri: Uri, context: Context, qualityDimension: Int, thumbnailCount: Int): ArrayList<Bitmap> {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, videoUri)
            // Duration is reported in milliseconds; frame times are in microseconds
            val duration: Long = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt() * 1000L
            val thumbnails = arrayListOf<Bitmap>()
            // Example: a 10 s video gives 10_000_000 µs. With 4 thumbnails the interval is
            // 2_500_000, so frames are requested at 0, 2.5, 5 and 7.5 s, and the very end is never
            // sampled.
            val interval = duration / thumbnailCount
            for (i in 0 until thumbnailCount) {
                // CLOSEST_SYNC returns the nearest key frame, which may differ from the requested
                // time. A null frame throws outside the inner try and fails the whole call.
                val rawBitmap = retriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                try {
                    // Scale the longer side to qualityDimension, keeping the aspect ratio
                    val newWidth = if (rawBitmap.height > rawBitmap.width) {
                        (rawBitmap.width * (qualityDimension.toFloat() / rawBitmap.height.toFloat())).toInt()
                    } else {
                        qualityDimension
                    }

                    val newHeight = if (rawBitmap.height > rawBitmap.width) {
                        qualityDimension
                    } else {
                        (rawBitmap.height * (qualityDimension.toFloat() / rawBitmap.width.toFloat())).toInt()
                    }

                    // Passing filter=false uses nearest-neighbour sampling. With qualityDimension
                    // 320, a 1920x1080 frame becomes 320x180 and a 1080x1920 frame becomes
                    // 180x320. A square frame takes the else branches and becomes 320x320. A
                    // qualityDimension of 0 makes createScaledBitmap throw, so that frame is
                    // dropped.
                    val bitmap = Bitmap.createScaledBitmap(rawBitmap, newWidth, newHeight, false)
                    thumbnails.add(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return thumbnails
        } finally {
            // Release runs on both success and failure, so the native retriever is freed even when
            // extraction throws.
            retriever.release()
        }
    }

}
