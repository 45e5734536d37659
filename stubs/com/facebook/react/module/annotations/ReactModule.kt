// Stand-in for React Native's module annotation (com.facebook.react:react-android, see React.kt).
package com.facebook.react.module.annotations

annotation class ReactModule(val name: String)
