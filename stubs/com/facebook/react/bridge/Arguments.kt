// Stand-in for React Native's arrays and maps (com.facebook.react:react-android, see React.kt),
// which the bridge hands to JavaScript; here they are kept in a list and a map.
package com.facebook.react.bridge

interface ReadableArray {
    fun size(): Int
    fun getString(index: Int): String?
    fun getInt(index: Int): Int
    fun getMap(index: Int): ReadableMap?
}

interface WritableArray : ReadableArray {
    fun pushInt(value: Int)
    fun pushString(value: String?)
    fun pushMap(map: ReadableMap?)
}

interface ReadableMap {
    fun getString(name: String): String?
    fun getInt(name: String): Int
    fun getArray(name: String): ReadableArray?
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putInt(key: String, value: Int)
    fun putArray(key: String, value: ReadableArray?)
}

open class WritableNativeArray : WritableArray {
    internal val values = ArrayList<Any?>()

    override fun size() = values.size
    override fun getString(index: Int) = values[index] as String?
    override fun getInt(index: Int) = values[index] as Int
    override fun getMap(index: Int) = values[index] as ReadableMap?
    override fun pushInt(value: Int) { values.add(value) }
    override fun pushString(value: String?) { values.add(value) }
    override fun pushMap(map: ReadableMap?) { values.add(map) }
}

open class WritableNativeMap : WritableMap {
    private val values = HashMap<String, Any?>()

    override fun getString(name: String) = values[name] as String?
    override fun getInt(name: String) = values[name] as Int
    override fun getArray(name: String) = values[name] as ReadableArray?
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun putArray(key: String, value: ReadableArray?) { values[key] = value }
}

object Arguments {
    fun createArray(): WritableArray = WritableNativeArray()

    fun createMap(): WritableMap = WritableNativeMap()

    /**
     * Stores the items as given. React Native's fromList converts them, numbers to doubles and
     * nested lists and maps to bridge arrays and maps.
     */
    fun fromList(list: List<*>): WritableArray = WritableNativeArray().apply { values.addAll(list) }
}
