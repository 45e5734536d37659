// Stand-in for React Native's host classes (com.facebook.react:react-android), whose runtime is
// native code for Android devices and cannot load on the JVM: it builds the React context, creates
// the native modules of the app's packages and hands them the activity's lifecycle.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost
}

interface ReactHost

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

abstract class ReactNativeHost(private val application: Application) {
    val reactInstanceManager: ReactInstanceManager by lazy { ReactInstanceManager(application, getPackages()) }

    protected abstract fun getPackages(): List<ReactPackage>

    open fun getJSMainModuleName(): String = "index.android"

    abstract fun getUseDeveloperSupport(): Boolean
}

class ReactInstanceManager(application: Application, packages: List<ReactPackage>) {
    val currentReactContext = ReactApplicationContext(application).apply {
        for (module in packages.flatMap { it.createNativeModules(this) }) modules[module.getName()] = module
    }

    fun onHostResume(activity: Activity) = currentReactContext.onHostResume(activity)

    fun onHostPause() = currentReactContext.onHostPause()

    fun onHostDestroy() = currentReactContext.onHostDestroy()
}

open class ReactActivityDelegate(private val activity: ReactActivity, mainComponentName: String?) {
    private lateinit var reactInstanceManager: ReactInstanceManager

    open fun onCreate(savedInstanceState: Bundle?) {
        reactInstanceManager = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
    }

    open fun onResume() = reactInstanceManager.onHostResume(activity)

    open fun onPause() = reactInstanceManager.onHostPause()

    open fun onDestroy() = reactInstanceManager.onHostDestroy()
}

/** What autolinking generates from the app's npm native dependencies; none are in this repository. */
class PackageList(@Suppress("UNUSED_PARAMETER") reactNativeHost: ReactNativeHost) {
    val packages = ArrayList<ReactPackage>()
}
