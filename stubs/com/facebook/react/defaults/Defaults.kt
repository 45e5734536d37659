// Stand-in for React Native's default host classes (com.facebook.react:react-android, see
// React.kt); the new architecture is not built here.
package com.facebook.react.defaults

import android.app.Application
import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
    protected open val isNewArchEnabled: Boolean = false
    protected open val isHermesEnabled: Boolean = true
}

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    @Suppress("UNUSED_PARAMETER") fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled: Boolean = false
}

object DefaultReactHost {
    /**
     * Returns an empty ReactHost and ignores both arguments; React Native builds a working host
     * from them.
     */
    fun getDefaultReactHost(
        @Suppress("UNUSED_PARAMETER") context: Context,
        @Suppress("UNUSED_PARAMETER") reactNativeHost: ReactNativeHost,
    ): ReactHost = object : ReactHost {}
}
