// Stand-in for React Native's bridge (com.facebook.react:react-android, see React.kt): the React
// context that holds the native modules by name and calls their lifecycle listeners.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(protected val reactApplicationContext: ReactApplicationContext) : NativeModule

interface LifecycleEventListener {
    fun onHostResume()
    fun onHostPause()
    fun onHostDestroy()
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    internal val modules = HashMap<String, NativeModule>()
    private val listeners = ArrayList<LifecycleEventListener>()

    var currentActivity: Activity? = null
        private set

    /**
     * Only records the listener. React Native also calls onHostResume on a listener added while
     * the host is already resumed.
     */
    fun addLifecycleEventListener(listener: LifecycleEventListener) {
        listeners.add(listener)
    }

    fun getNativeModule(name: String): NativeModule? = modules[name]

    fun onHostResume(activity: Activity) {
        currentActivity = activity
        listeners.forEach { it.onHostResume() }
    }

    fun onHostPause() = listeners.forEach { it.onHostPause() }

    fun onHostDestroy() {
        listeners.forEach { it.onHostDestroy() }
        currentActivity = null
    }
}

class ReactApplicationContext(context: Context) : ReactContext(context)

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, throwable: Throwable?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
