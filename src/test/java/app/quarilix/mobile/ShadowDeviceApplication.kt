package app.quarilix.mobile

import android.app.Application
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication

/** The device's part of an app's start that Robolectric leaves out: its native library folder, which SoLoader reads. */
@Implements(Application::class)
class ShadowDeviceApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    fun onCreate() {
        application.applicationInfo.nativeLibraryDir = File(application.dataDir, "lib").apply { mkdirs() }.path
    }
}
