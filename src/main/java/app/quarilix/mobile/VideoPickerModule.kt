/*
 * Lets JavaScript open the system photo picker for videos and get back the content URIs of the
 * chosen MP4 files through a promise. The launcher is registered on an AppCompatActivity's result
 * registry by a lifecycle listener on resume and unregistered on destroy. Because of that,
 * pickVideo succeeds only while that registration exists. pickVideo stores its promise in a shared
 * field, and the registered callback settles whatever promise is stored there when the picker
 * returns. Selected items are kept only if the content resolver reports the MIME type video/mp4.
 */
package app.quarilix.mobile

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = VideoPickerModule.NAME)
class VideoPickerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Holds the promise from the most recent pickVideo call. A newer call replaces it, and it
     * stays set after the callback has settled it.
     */
    var mPickerPromise: Promise? = null

    /**
     * Non-null only between registration in onHostResume and unregistration in onHostDestroy.
     */
    private var mVideoPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    init {
        reactContext.addLifecycleEventListener(object : LifecycleEventListener {
            override fun onHostResume() {
                // Registration happens only for an AppCompatActivity; with any other activity, or
                // none, nothing is registered here.
                when (val activity = reactContext.currentActivity) {
                    is AppCompatActivity -> {
                        // Register the picker once for each activity; onHostDestroy drops it
                        if (mVideoPickerLauncher == null) {
                        // A keyed register on activityResultRegistry may be called after the
                        // activity has started, unlike registerForActivityResult. The fixed
                        // "videoPicker" key gives one entry per registry, and
                        // PickMultipleVisualMedia(20) caps the selection at 20 items.
                        mVideoPickerLauncher =
                          activity.activityResultRegistry
                            .register(
                              "videoPicker",
                              ActivityResultContracts.PickMultipleVisualMedia(
                                20),
                              ActivityResultCallback { uris: List<Uri>? ->
                                  // The contract gives an empty list when the user cancels.
                                  if (!uris.isNullOrEmpty()) {
                                      // Stores the string form of each accepted URI so the list
                                      // can be converted with Arguments.fromList.
                                      val selectedMp4Files = ArrayList<String>()
                                      for (uri in uris) {
                                          if (isMp4File(uri)) {
                                              selectedMp4Files.add(uri.toString())
                                          }
                                      }
                                      // Resolves with a JavaScript array of URI strings. If every
                                      // selected item had another MIME type, the promise is
                                      // rejected instead.
                                      if (selectedMp4Files.isNotEmpty()) {
                                          mPickerPromise?.resolve(Arguments.fromList(selectedMp4Files))
                                      } else {
                                          mPickerPromise?.reject("No MP4 files", "No MP4 files were selected")
                                      }
                                  } else {
                                      mPickerPromise?.reject("Cancelled", "Video picker was cancelled")
                                  }

                              })
                        }
                    }
                    else -> {}
                }
            }

            // getType returns null for an unknown type, which compares unequal and excludes the
            // item. Only exactly video/mp4 passes, so a video/quicktime item is dropped.
            private fun isMp4File(uri: Uri): Boolean {
                val mimeType = reactContext.contentResolver.getType(uri)
                println("mimeType ${mimeType}")
                return "video/mp4" == mimeType
            }

            override fun onHostPause() {}
            // Unregistering frees the registry entry under the key, and clearing the field lets
            // the next resume register again against the current activity.
            override fun onHostDestroy() {
                mVideoPickerLauncher?.unregister()
                mVideoPickerLauncher = null
            }
        })
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Launches with VideoOnly so only videos are offered. The result arrives later in the callback
     * registered on resume, not in this method.
     */
    @ReactMethod
    fun pickVideo(promise: Promise) {
        mPickerPromise = promise
        val videoPickerLauncher = mVideoPickerLauncher
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
        } else {
            // Rejects when called while no resumed activity has registered the launcher.
            mPickerPromise?.reject("Error", "Video picker launcher is not initialized")
        }
    }

    companion object {
        const val NAME = "VideoPickerModule"
    }
}
