/*
 * Maps an integer kind to one value made on demand: serializers for the remote and persisted
 * analytic config types, lifecycle registrations, module objects, a JSON serializer, an HTTP
 * client, or results of static factory calls. Each ModuleInitializers instance keeps one fixed
 * kind, and callers call invoke whenever they need that value. Nothing is cached, so every invoke
 * builds or registers again. Cases that act only by side effect return Unit.
 */
package app.bootstrap

import analytics.AnalyticsOptionsBuilder
import analytics.AnalyticsService
import androidx.room.TriggerBasedInvalidationTracker
import app.di.module.AnalyticsConfigInitializer
import com.google.android.gms.internal.measurement.f2_2
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import com.daltavio.universe.plugin.analytics.data.model.AnalyticConfigRemoteResponse
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticConfigPersistDTO
import core.FirebaseAppProvider
import defaults.AnalyticsDefaults
import events.AnalyticsEventAction
import http.HttpClient
import http.HttpClientBuilder
import lifecycle.ApplicationScope
import lifecycle.DefaultDispatcher
import lifecycle.LifecycleObserverRegistry
import modules.AnalyticsModule
import modules.ConfigModule
import modules.NetworkModule
import modules.SecurityModule
import modules.StorageModule
import serialization.JsonSerializer
import settings.AnalyticsConfigBuilder

/** Value provider; [kind] selects which value [invoke] produces. */
class ModuleInitializers(@JvmField val kind: Int) : Function0<Any?> {

    /**
     * Kinds with no branch, such as negatives or anything above 28, reach else and return Unit,
     * the same as kinds 22 to 24 and 28.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> AnalyticConfigRemoteResponse.firstFieldSerializer()
            1 -> AnalyticConfigRemoteResponse.secondFieldSerializer()
            2 -> AnalyticConfigRemoteResponse.Engine.fieldSerializer()
            3 -> {
                LifecycleObserverRegistry.register(ApplicationScope)
                Unit
            }
            4 -> {
                LifecycleObserverRegistry.register(DefaultDispatcher)
                Unit
            }
            // Kinds 4 and 5 make the same call, so either one registers DefaultDispatcher.
            5 -> {
                LifecycleObserverRegistry.register(DefaultDispatcher)
                Unit
            }
            6 -> AnalyticConfigPersistDTO.firstFieldSerializer()
            7 -> AnalyticConfigPersistDTO.secondFieldSerializer()
            8 -> AnalyticConfigPersistDTO.Engine.fieldSerializer()
            // The apply block returns its receiver, so this branch yields the created engine,
            // while the built settings are handed to the engine's executor.
            9 -> {
                val engine = FirebaseAppProvider.getInstance().get(AnalyticsService::class.java).create()
                val builder = AnalyticsOptionsBuilder()
                builder.config = AnalyticsDefaults.CONFIG
                // This runs after the default config is assigned, so anything it writes to the
                // builder overrides the defaults.
                AnalyticsConfigInitializer(6).invoke(builder)
                val configBuilder = AnalyticsConfigBuilder(builder)
                // Applies the built settings on the engine's executor
                engine.apply {
                    f2_2.f(executor, AnalyticsEventAction(2, this, configBuilder))
                }
            }
            // Kinds 10 to 14 return the referenced objects as they are, while kinds 15 and 16
            // build a new instance on every call.
            10 -> NetworkModule
            11 -> SecurityModule
            12 -> StorageModule
            13 -> AnalyticsModule
            14 -> ConfigModule
            15 -> JsonSerializer()
            16 -> HttpClient(HttpClientBuilder())
            17 -> TriggerBasedInvalidationTracker.e()
            18 -> TriggerBasedInvalidationTracker.b()
            19 -> TriggerBasedInvalidationTracker.a()
            20 -> TriggerBasedInvalidationTracker.f()
            21 -> TriggerBasedInvalidationTracker.d()
            22 -> Unit
            23 -> Unit
            24 -> Unit
            25 -> CrashlyticsWorkers.Companion.c()
            26 -> CrashlyticsWorkers.Companion.a()
            27 -> CrashlyticsWorkers.Companion.b()
            28 -> Unit
            else -> Unit
        }
    }
}
