/*
 * The rest of app/analytics/PluginDispatchLambda.kt (the file in the build holds kind 27, the Koin
 * start), waiting here: kinds 0 and 1 log the analytics plugin's trackEvent outcome; the other kinds
 * are library lambdas (serialization descriptors, Room helpers, ktor, DataStore migration, stdlib)
 * that nothing in the app calls.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.room.AmbiguousColumnResolver
import androidx.room.CoroutinesRoom
import androidx.room.RoomConnectionManager
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.support.AutoClosingRoomOpenHelper
import app.di.AppModules
import com.brivivia.telkomselku.MyTselGoApplication
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection

/**
 * Single-argument function whose body is selected by [kind]; [target] is the value the
 * selected body works on.
 */
class PluginDispatchLambda(
  private val kind: Int,
  private val target: Any?,
) : (Any?) -> Any? {

  /**
   * Builds the kind 8 callback with the client as its target.
   */
  constructor(client: V7.b_2, owner: j8.b_2) : this(8, client)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? {
    val t = target
    // Branches with no result return Unit, because the function type must still return a value.
    return when (kind) {
      0 -> {
        // Kinds 0 and 1 resolve the plugin call before logging, so the log line records an outcome
        // that has already been delivered.
        val message = p1 as String
        (t as PluginCallCallback).invoke(message)
        Log.d("UniverseAnalytics", "AnalyticsPluginController trackEvent: success called $message")
        Unit
      }
      1 -> {
        val error = p1 as Throwable
        (t as PluginCallCallback).invoke(error)
        Log.e("UniverseAnalytics", "AnalyticsPluginController trackEvent: error called ${error.message}")
        Unit
      }
      2 -> {
        // The value element's name comes from the serializer's class simple name; a class Shape
        // gives "kotlinx.serialization.Polymorphic<Shape>".
        val builder = p1 as N9.a_2
        com.bumptech.glide.c_2.C(String.Companion)
        N9.a_2.a(builder, "type", P9.v0_2.b)
        val serializer = t as L9.e_2
        N9.a_2.a(
          builder, "value",
          a.a_2.f(
            "kotlinx.serialization.Polymorphic<" + serializer.a.simpleName + ">", N9.k_2.b,
            arrayOf<N9.g_2>()
          )
        )
        builder.b = serializer.b
        Unit
      }
      3 -> {
        val builder = p1 as N9.a_2
        builder.b = (t as P9.f0_2).b
        Unit
      }
      4 -> {
        val index = p1 as Int
        val descriptor = t as N9.g_2
        // Returns one string for the element at index, with its two parts joined by ": ".
        descriptor.d(index) + ": " + descriptor.h(index).b()
      }
      5 -> {
        val builder = p1 as N9.a_2
        val serializer = t as P9.w0_2
        // Elements are added as first, second and third, in that order, each taking its descriptor
        // from one of the serializer's three parts.
        N9.a_2.a(builder, "first", serializer.a_4.descriptor)
        N9.a_2.a(builder, "second", serializer.b.descriptor)
        N9.a_2.a(builder, "third", serializer.c.descriptor)
        Unit
      }
      6 -> {
        val client = p1 as V7.b_2
        val installedPlugins = client.y.a(b8.z_2.a, E6.a_2(15)) as t8.d_2
        val pluginConfigurations = client.A.b
        val plugin = t as b8.y_2<Any, Any>
        // The !! throws NullPointerException when no configuration is registered under the plugin
        // key; the plugin is prepared, then given the client, then recorded as installed.
        val config = pluginConfigurations[plugin.key]!!
        val prepared = plugin.f(config as Function1<Any, Unit>)
        plugin.d(prepared, client)
        installedPlugins.f(plugin.key, prepared)
        Unit
      }
      7 -> {
        val exception = p1 as F1.c_2
        Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception)
        val serializer = t as X5.M_2
        // Returns a new value built from serializer.a.a(null) with its other two fields null, to
        // stand in for the corrupt data.
        X5.L_2(serializer.a.a(null), null, null)
      }
      8 -> {
        // Kind 8 acts only when a non-null Throwable arrives; null is ignored.
        if ((p1 as Throwable?) != null) {
          (t as V7.b_2).z.a(k8.a_2.e)
        }
        Unit
      }
      9 -> {
        (t as T9.H_2?)?.close()
        Unit
      }
      10 -> AmbiguousColumnResolver.c(t as Ref.ObjectRef<*>, p1 as List<*>)
      // The companion reference is null here, so this call always throws.
      11 -> (null as CoroutinesRoom.Companion?)!!.a(t as Callable<*>, p1 as h2.a_2)
      12 -> RoomConnectionManager.a(t as RoomConnectionManager, p1 as i2.a_2)
      13 -> RoomDatabase.a(t as Function0<*>, p1 as h2.a_2)
      14 -> RoomSQLiteQuery.a(t as RoomSQLiteQuery, p1 as h2.c_2)
      15 -> AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.h(t as Locale, p1 as i2.a_2)
      16 -> {
        val cause = p1 as Throwable?
        val logger = b8.K_2.a
        val job = t as x9.x0
        // A failure cancels the job with an "Engine failed" error wrapping the cause; normal
        // completion calls k0() instead.
        if (cause != null) {
          logger.c("Cancelling request because engine Job failed with error: $cause")
          job.e(x9.E_2.a("Engine failed", cause))
        } else {
          logger.c("Cancelling request because engine Job completed")
          job.k0()
        }
        Unit
      }
      17 -> {
        (t as x9.Q_2).b()
        Unit
      }
      18 -> {
        (t as x9.w0_2).e(null)
        Unit
      }
      19 -> {
        (t as E7.l).invoke()
        Unit
      }
      20 -> {
        val cause = p1 as Throwable?
        if (cause != null) {
          val channel = t as io.ktor.utils.io.m_2
          // The cause reaches the channel only when a cause exists and k() returns false.
          if (!channel.k()) {
            channel.b(cause)
          }
        }
        Unit
      }
      21 -> {
        (t as L9.d_2).invoke()
        Unit
      }
      // An element that is the collection itself prints "(this Collection)", so a self-containing
      // collection cannot recurse in toString.
      22 -> if (p1 === (t as kotlin.collections.a_2<*>)) "(this Collection)" else p1.toString()
      23 -> {
        val entry = p1 as Map.Entry<*, *>
        val map = t as kotlin.collections.i_2<*, *>
        val builder = StringBuilder()
        val key = entry.key
        // For entry key "a" with value 1 this yields "a=1"; a key or value that is the map itself
        // prints "(this Map)".
        val keyPart = builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
        val value = entry.value
        keyPart.append(if (value !== map) value.toString() else "(this Map)").toString()
      }
      24 -> TypeReference.a(t as TypeReference, p1 as KTypeProjection)
      25 -> (t as U.m_2).e(p1 as Int)
      26 -> {
        val context = p1 as Context
        val sharedPreferencesName = (t as l5.g_2).a_4
        val keysToMigrate = J1.k_2.a
        val shouldRunMigration = J1.j_2(keysToMigrate, null)
        val migrate = J1.i_2(3, null)
        // Returns a one-element list built from the context and the preferences name held by the
        // target.
        listOf(I1.c_2(context, sharedPreferencesName, I1.d_2.a, shouldRunMigration, migrate))
      }
      else -> {
        (t as ArrayList<String>).add(p1 as String)
        Unit
      }
    }
  }
}
