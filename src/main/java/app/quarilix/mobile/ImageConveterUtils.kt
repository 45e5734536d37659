/*
 * Encodes a Bitmap as a quality-100 JPEG and hands the bytes to JavaScript, either as an array of
 * ints or as a Base64 string; the two functions compress independently.
 */
package app.quarilix.mobile

import android.graphics.Bitmap
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import java.io.ByteArrayOutputStream

fun convertBitmapToByteArray(bitmap: Bitmap): WritableArray {
  val baos = ByteArrayOutputStream()
  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
  val byteArray = baos.toByteArray()
  val writableArray = Arguments.createArray()
  for (b in byteArray) {
    // Kotlin Byte is signed, so bytes above 127 arrive as negative ints; for example, 0xFF becomes
    // -1.
    writableArray.pushInt(b.toInt())
  }
  return writableArray
}

fun convertBitmapToBase64(bitmap: Bitmap): String {
  val baos = ByteArrayOutputStream()
  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
  val byteArray = baos.toByteArray()
  val base64String = Base64.encodeToString(byteArray, Base64.DEFAULT)
  return base64String
}
