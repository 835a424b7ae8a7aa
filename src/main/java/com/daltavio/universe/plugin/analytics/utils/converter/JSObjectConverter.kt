/*
 * Converts Capacitor JSObject/JSArray and org.json values into plain Kotlin maps and lists, or
 * into Android Bundles. Each public entry point passes its keys or length plus a lookup lambda to
 * a shared builder, so JS and JSON sources follow one path. Values are normalized recursively by
 * parseJsValue or toBundleValue; unsupported ones are logged under TAG and become null.
 */
package com.daltavio.universe.plugin.analytics.utils.converter

import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import com.getcapacitor.JSArray
import com.getcapacitor.JSObject

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

// ── Public API ───────────────────────────────────────────────────────────────

fun JSObject.toMap(): Map<String, Any?> =
    createMap(keys()) { key -> get(key) }

/**
 * Unsupported elements become null entries, so indexes stay aligned with the source array.
 */
private fun JSArray.toArrayList(): List<Any?> =
    createList(length()) { i -> get(i) }

/**
 * opt returns null instead of throwing; keys come from keys(), so each lookup hits an existing
 * entry.
 */
private fun JSONObject.toMap(): Map<String, Any?> =
    createMap(keys()) { key -> opt(key) }

private fun JSONArray.toArrayList(): List<Any?> =
    createList(length()) { i -> opt(i) }

fun JSObject.toBundle(): Bundle =
    createBundle(keys()) { key -> get(key) }

fun JSONObject.toBundle(): Bundle =
    createBundle(keys()) { key -> opt(key) }

/**
 * Null or unsupported elements keep their null slot, whereas createBundle drops such keys.
 */
fun JSArray.toBundleArray(): ArrayList<Any?> =
    createBundleArray(length()) { i -> get(i) }

fun JSONArray.toBundleArray(): ArrayList<Any?> =
    createBundleArray(length()) { i -> opt(i) }

// ── Internal helpers ─────────────────────────────────────────────────────────

/** Builds a [Bundle] from a key set and a key→raw-value lookup. */
private fun createBundle(iterator: Iterator<String>, get: (String) -> Any?): Bundle {
    val bundle = Bundle()
    while (iterator.hasNext()) {
        val key = iterator.next()
        val value = get(key).toBundleValue()
        // Keys whose value normalizes to null are omitted, so {"a": null, "b": 1} yields a Bundle
        // holding only b.
        if (value != null) {
            putInBundle(bundle, key, value)
        }
    }
    return bundle
}

/** Builds an [ArrayList] of Bundle-compatible values from an index→raw-value lookup. */
private fun createBundleArray(size: Int, get: (Int) -> Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    for (i in 0 until size) {
        list.add(get(i).toBundleValue())
    }
    return list
}

/** Builds a [List] of parsed values from an index→raw-value lookup. */
private fun createList(size: Int, get: (Int) -> Any?): List<Any?> {
    val list = ArrayList<Any?>()
    for (i in 0 until size) {
        list.add(get(i).parseJsValue())
    }
    return list
}

/** Builds a [Map] from a key set and a key→raw-value lookup. */
private fun createMap(iterator: Iterator<String>, get: (String) -> Any?): Map<String, Any?> {
    // LinkedHashMap keeps the source's key iteration order.
    val map = LinkedHashMap<String, Any?>()
    while (iterator.hasNext()) {
        val key = iterator.next()
        map[key] = get(key).parseJsValue()
    }
    return map
}

/**
 * Converts a raw value from [JSObject]/[JSArray]/[JSONObject]/[JSONArray] into a typed Kotlin value:
 * - nested objects → [Map]
 * - nested arrays  → [List]
 * - primitives (Int, Long, Double, Boolean, String) → passed through
 * - unsupported types → null (logged as warning)
 */
private fun Any?.parseJsValue(): Any? = when (this) {
    is JSObject -> this.toMap()
    is JSArray -> this.toArrayList()
    is JSONObject -> this.toMap()
    is JSONArray -> this.toArrayList()
    is Int, is Long, is Double, is Boolean, is String -> this
    else -> {
        // A JSON null (JSONObject.NULL) matches no branch above, so it is logged here and becomes
        // null.
        Log.w(TAG, "parseJsValue: value $this is not supported")
        null
    }
}

/**
 * Puts [value] into [bundle] under [key], handling the typed Bundle API.
 * Nested [Bundle] values are inserted directly.
 */
private fun putInBundle(bundle: Bundle, key: String, value: Any) {
    // Values arrive already normalized by toBundleValue, so the branches cover its output types.
    when (value) {
        is String -> bundle.putString(key, value)
        is Int -> bundle.putInt(key, value)
        is Long -> bundle.putLong(key, value)
        is Double -> bundle.putDouble(key, value)
        is Float -> bundle.putFloat(key, value)
        is Boolean -> bundle.putBoolean(key, value)
        is Bundle -> bundle.putBundle(key, value)
        is ArrayList<*> -> {
            // The first element picks the setter: a converted array of objects holds Bundles,
            // which are Parcelable, so [{"x":1}] uses putParcelableArrayList, while ["a","b"] or
            // an empty list is stored as Serializable.
            if (value.isNotEmpty() && value[0] is Parcelable) {
                @Suppress("UNCHECKED_CAST") bundle.putParcelableArrayList(key, value as ArrayList<Parcelable>)
            } else {
                bundle.putSerializable(key, value as Serializable)
            }
        }
        else -> bundle.putSerializable(key, value as? Serializable)
    }
}

/** Converts a raw JS/JSON value to a Bundle-compatible type for use in [putInBundle]. */
fun Any?.toBundleValue(): Any? = when (this) {
    // JSONObject.NULL maps to null, so createBundle omits such keys instead of storing the
    // sentinel.
    null, JSONObject.NULL -> null
    is String, is Int, is Long, is Double, is Float, is Boolean -> this
    is JSObject -> this.toBundle()
    is JSONObject -> this.toBundle()
    is JSArray -> this.toBundleArray()
    is JSONArray -> this.toBundleArray()
    else -> {
        Log.w(TAG, "Unsupported type in toBundleValue: $this")
        null
    }
}

/**
 * Tag for the warnings logged by parseJsValue and toBundleValue.
 */
private const val TAG = "UniverseAnalytics"
