package app.quarilix.mobile

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

private const val VIDEO_THUMBNAIL_MODULE_NAME = "VideoThumbnailModule"

@ReactModule(name = VIDEO_THUMBNAIL_MODULE_NAME)
class VideoThumbnailModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    override fun getName(): String {
        return VIDEO_THUMBNAIL_MODULE_NAME
    }

    /**
     * Resolves with maps only for videos whose frame could be read and saved, in input order. A
     * video with no frame is left out rather than rejecting, so the result can be shorter than
     * uris or empty. No Flow is involved despite the name.
     */
    @ReactMethod
    fun getMultiVideoThumbnailFlow(uris: ReadableArray, promise: Promise) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        val uriList: MutableList<Uri> = ArrayList()
        for (i in 0 until uris.size()) {
            val uri = Uri.parse(uris.getString(i))
            uriList.add(uri)
        }
        coroutineScope.launch {
            try {
                // 3L is the capture time in seconds; getVideoThumbnail converts it to
                // microseconds.
                val savedThumbnails = getMultiVideoThumbnails(
                    reactApplicationContext,
                    uriList,
                    3L
                )

                val thumbnails = Arguments.createArray()
                // Opens a second retriever per saved thumbnail, one after another, to read
                // duration and MIME type. If setDataSource throws here the whole call rejects,
                // unlike failures inside getVideoThumbnail, which only drop a video.
                savedThumbnails.forEach { (uri, filePath) ->
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(reactApplicationContext, uri)

                    // Извлечение дополнительных данных
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val videoType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    retriever.release()

                    val file = File(filePath)
                    val thumbnailsList = Arguments.createArray()
                    thumbnailsList.pushMap(Arguments.createMap().apply {
                        putString("uri", filePath)
                        putString("name", file.getName())
                        val mime = MimeTypeMap.getSingleton()
                        // getFileExtensionFromUrl takes the text after the last dot, so
                        // ".../thumbnail_123.jpg" gives "jpg" and the type image/jpeg. The suffix
                        // is always .jpg because saveThumbnailToFile creates every file with it.
                        val extension = MimeTypeMap.getFileExtensionFromUrl(filePath)!!
                            .lowercase(Locale.ROOT)
                        val mimeType = mime.getMimeTypeFromExtension(extension)
                        putString("type", mimeType)
                    })
                    val item = Arguments.createMap()
                    item.putString("videoUrl", uri.toString())
                    // Falls back to "mp4" when the container reports no MIME type, so JavaScript
                    // receives either a full type such as "video/mp4" or the bare "mp4".
                    item.putString("type", videoType ?: "mp4")
                    item.putString("name", uri.lastPathSegment ?: "")
                    item.putArray("imageFromVideo", thumbnailsList)
                    // This is the raw metadata string in milliseconds, or null when the video has
                    // none.
                    item.putString("duration", duration)
                    // Always 0, since each video carries exactly one image.
                    item.putInt("thumbnailIndex", 0)
                    thumbnails.pushMap(item)
                }
                promise.resolve(thumbnails)
            } catch (e: Exception) {
                // Only the message is passed, so JavaScript gets no stack or cause.
                promise.reject("Error", e.message)
            }
        }
    }

    /**
     * Starts one async per URI inside withContext, so the extractions run concurrently and
     * withContext returns only after all finish. awaitAll keeps input order and filterNotNull
     * drops null frames. For example, three URIs where the second yields no frame give [(uri1,
     * path1), (uri3, path3)]. An exception from saveThumbnailToFile fails awaitAll and rejects the
     * whole call.
     */
    private suspend fun getMultiVideoThumbnails(
        context: Context,
        videoListUri: List<Uri>,
        thumbnailTimeSec: Long,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ): List<Pair<Uri, String>> {
        val thumbnails = mutableListOf<Pair<Uri, String>>()

        withContext(dispatcher) {
            val deferreds = videoListUri.map { videoUri ->
                async {
                    val thumbnail = getVideoThumbnail(
                        context = context,
                        videoUri = videoUri,
                        thumbnailTimeSec = thumbnailTimeSec,
                        dispatcher = dispatcher
                    )
                    thumbnail?.let {
                        val savedPath = saveThumbnailToFile(context, it)
                        Pair(videoUri, savedPath)
                    }
                }
            }

            // Ожидаем завершения всех задач и собираем результат
            thumbnails.addAll(deferreds.awaitAll().filterNotNull())
        }

        return thumbnails
    }

    /**
     * Returns null instead of throwing when the source cannot be opened or any step fails, and
     * also when no frame is found near the requested time. The default of 5 seconds applies only
     * when a caller omits thumbnailTimeSec.
     */
    suspend fun getVideoThumbnail(
        context: Context,
        videoUri: Uri,
        thumbnailTimeSec: Long = 5,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): Bitmap? {
        return withContext(dispatcher) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, videoUri)

                // Получаем кадр на определённой позиции (в микросекундах)
                val frame = retriever.getFrameAtTime(
                    thumbnailTimeSec * 1_000_000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                )

                // Масштабируем кадр
                frame?.let {
                    // The target size equals the source size, so the frame keeps its full
                    // resolution. It shrinks only on disk through JPEG compression.
                    Bitmap.createScaledBitmap(it, it.width, it.height, true)
                }
            } catch (e: Exception) {
                null
            } finally {
                // Runs whether the frame was found, missing or failed, so the native retriever is
                // always freed.
                retriever.release()
            }
        }
    }

    /**
     * createTempFile inserts a unique part between prefix and suffix, so concurrent async jobs get
     * distinct files. Quality 70 trades detail for smaller files. The files stay in the cache
     * directory; nothing here deletes them.
     */
    fun saveThumbnailToFile(context: Context, bitmap: Bitmap): String {
        val file = File.createTempFile("thumbnail_", ".jpg", context.cacheDir)
        val fos = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
        fos.flush()
        fos.close()
        return file.absolutePath
    }

    /**
     * Always asks for 9 frames. Extraction errors are printed and skipped inside the flow, so the
     * result can hold fewer than 9 entries or none. A failure while saving a file still rejects.
     */
    @ReactMethod
    fun getThumbnailsFromVideo(videoUri: String, promise: Promise){
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val uri = Uri.parse(videoUri)
                val thumbnails = videoThumbnailListFlow(
                    context = reactApplicationContext,
                    videoUri = uri,
                    thumbnailCount = 9
                )

                promise.resolve(thumbnails)
            } catch (e: Exception) {
                promise.reject("Error", e)
            }
        }
    }
    /**
     * Saves each bitmap as it is collected and appends one uri/name/type map per file in emission
     * order. The catch operator sees only errors thrown upstream of it, so an exception from
     * saving inside collect bypasses it and reaches the caller.
     */
    private suspend fun videoThumbnailListFlow(
        context: Context,
        videoUri: Uri,
        thumbnailCount: Int = 9,
    ): WritableArray {
        val thumbnailPaths = Arguments.createArray()
        generateThumbnailListFlow(
            videoUri,
            context,
            thumbnailCount
        ).catch { error ->
            Log.d("generateThumbnailListFlow Error ", error.message.toString())
        }.collect { thumbnail ->
            val savedPath = saveThumbnailToFile(context, thumbnail)
            val file = File(savedPath)
            thumbnailPaths.pushMap(Arguments.createMap().apply {
                putString("uri", savedPath)
                putString("name", file.getName())
                val mime = MimeTypeMap.getSingleton()
                // As in getMultiVideoThumbnailFlow, the .jpg suffix from saveThumbnailToFile
                // resolves to image/jpeg.
                val extension = MimeTypeMap.getFileExtensionFromUrl(savedPath)!!
                    .lowercase(Locale.ROOT)
                val mimeType = mime.getMimeTypeFromExtension(extension)
                putString("type", mimeType)
            })
        }
        return thumbnailPaths
    }

    /**
     * Builds a cold flow: nothing runs until it is collected. flowOn moves the retriever work to
     * the given dispatcher while collection stays on the caller's. Any exception before or during
     * the loop is printed and ends the flow normally, so the collector sees fewer frames rather
     * than an error.
     */
    private fun generateThumbnailListFlow(
        uri: Uri,
        context: Context,
        thumbnailCount: Int,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) = flow {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)

            // Длительность в микросекундах
            val durationUs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                .toInt()*1000L

            // Разбиваем на thumbnailCount частей
            val partSize = durationUs / thumbnailCount
            // Example: a 9 s video gives durationUs 9_000_000 and partSize 1_000_000, so frames
            // are requested at 0 through 8 s and the end is never sampled. A thumbnailCount of 0
            // divides by zero above, which the outer catch prints.
            repeat(thumbnailCount) { idx ->
                val timeUs = idx * partSize
                // A missing frame skips only this index, since return@repeat acts like continue,
                // so fewer than thumbnailCount bitmaps may be emitted.
                val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return@repeat
                try {
                    // Scaling to the same size means each emitted bitmap keeps the video frame's
                    // dimensions.
                    val scaledBitmap = Bitmap.createScaledBitmap(frame, frame.width, frame.height, true)
                    emit(scaledBitmap) // Возвращаем миниатюру
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs when the flow finishes, fails or its collector is cancelled, freeing the native
            // retriever.
            retriever.release()
        }

    }.flowOn(dispatcher)
}
