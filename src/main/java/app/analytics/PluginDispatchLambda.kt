/*
 * Gathers many unrelated one-argument callbacks into one class: kind picks a branch, and target is
 * the object that branch casts and uses. The branch in the build is the Koin startup (kind 27);
 * the others wait in src/other. Each branch casts both target and p1 to the types it
 * expects, so pairing a kind with the wrong target or argument throws ClassCastException.
 */
package app.analytics

import android.app.Application
import android.content.Context
import app.di.AppModules
import com.brivivia.telkomselku.MyTselGoApplication
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.logger.Level
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Single-argument function whose body is selected by [kind]; [target] is the value the
 * selected body works on.
 */
@OptIn(KoinInternalApi::class)
class PluginDispatchLambda(
  private val kind: Int,
  private val target: Any?,
) : (Any?) -> Any? {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? {
    // Branches with no result return Unit, because the function type must still return a value.
    return when (kind) {
      27 -> {
        val koinApplication = p1 as KoinApplication
        val application = target as MyTselGoApplication
        val level = Level.INFO
        val koin = koinApplication.koin
        // The message is logged only when INFO is enabled for the logger.
        if (koin.logger.isAt(level)) {
          koin.logger.log(level, "[init] declare Android Context")
        }
        // Both branches register the Android context module; an Application is bound as both
        // Context and Application.
        if (application is Application) {
          koin.loadModules(listOf(module { single { application } binds arrayOf(Context::class, Application::class) }), true, false)
        } else {
          koin.loadModules(listOf(module { single<Context> { application } }), true, false)
        }
        val modules = AppModules.modules
        if (koin.logger.isAt(level)) {
          // Modules are timed only when INFO logging is on; dividing nanoseconds by 1E06 gives
          // milliseconds, so 2,500,000 ns reads as 2.5 ms.
          val start = System.nanoTime()
          koin.loadModules(modules, true, false)
          val duration = (System.nanoTime() - start) / 1E06
          val message = "Koin started with " + koin.instanceRegistry.instances.size +
            " definitions in " + duration + " ms"
          koin.logger.log(level, message)
        } else {
          koin.loadModules(modules, true, false)
        }
        Unit
      }
      else -> {
        (target as ArrayList<String>).add(p1 as String)
        Unit
      }
    }
  }
}
