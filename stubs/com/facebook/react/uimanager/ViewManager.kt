// Stand-in for React Native's view manager (com.facebook.react:react-android, see React.kt); the
// app's packages make none.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
