// Stand-in for React Native's mapping of its merged native libraries (com.facebook.react:
// react-android, see React.kt); no React Native library is loaded here, so names stay as they are.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
    override fun mapLibName(libraryName: String): String = libraryName

    override fun invokeJniOnload(libraryName: String) {}
}
