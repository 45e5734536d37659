/*
 * Configures the React Native host for the app process. The package list is the autolinked
 * PackageList plus two local packages, and JavaScript loads from the "index" entry. Hermes is on,
 * while the new architecture and developer support are off. The reactHost getter wraps that same
 * reactNativeHost, and onCreate initialises SoLoader with the merged library mapping so native
 * libraries can load.
 */
package app.quarilix.mobile

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
            object : DefaultReactNativeHost(this) {
                override fun getPackages(): List<ReactPackage> {
                    val packages = PackageList(this).packages
                    // Appending the local packages to the autolinked list registers their native
                    // modules with the bridge alongside the library ones.
                    packages.add(VideoThumbnailPackage())
                    packages.add(VideoPickerPackage())
                    return packages
                }

                override fun getJSMainModuleName(): String = "index"

                // With developer support off, no dev menu or packager connection is used, so the
                // JavaScript bundle must be packaged with the app.
                override fun getUseDeveloperSupport(): Boolean = false

                override val isNewArchEnabled: Boolean = false
                override val isHermesEnabled: Boolean = true
            }

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, OpenSourceMergedSoMapping)
    }
}
