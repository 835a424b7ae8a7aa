/*
 * Converts the remote analytics configuration response into two shapes. The persistence DTO keeps
 * engine names as raw values. The domain AnalyticConfig turns every raw value into an
 * AnalyticsEngineType through fromRaw. A stored DTO engine can later be turned into the same
 * AnalyticEngineConfig that the response path builds, so both sources end up alike. Null lists are
 * carried through as null, except the domain engines list, which becomes empty.
 */
package app.analytics.mapper

import com.daltavio.universe.plugin.analytics.data.model.AnalyticConfigRemoteResponse
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticConfigPersistDTO
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEligibleEngines
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType

fun AnalyticConfigRemoteResponse.toPersistDto(): AnalyticConfigPersistDTO {
    return AnalyticConfigPersistDTO(
        eligibleEngines = eligibleEngines,
        engines = engines?.map { engine ->
            AnalyticConfigPersistDTO.Engine(
                key = engine.key,
                engines = engine.engines
            )
        },
    )
}

/**
 * A null top-level eligibleEngines list still yields an AnalyticEligibleEngines wrapping null, so
 * defaultEligibleEngines itself is never null, and a null engines list becomes an empty list.
 */
fun AnalyticConfigRemoteResponse.toAnalyticConfig(): AnalyticConfig {
    return AnalyticConfig(
        eligibleEngines = AnalyticEligibleEngines(
            eligibleEngines?.map {
                AnalyticsEngineType.fromRaw(it)
            }
        ),
        engines = engines?.map {
            AnalyticEngineConfig(
                key = AnalyticEngineKey(it.key),
                engine = AnalyticEligibleEngines(
                    it.engines?.map { engine ->
                        AnalyticsEngineType.fromRaw(engine)
                    }
                ),
            )
        } ?: emptyList(),
    )
}

fun AnalyticConfigPersistDTO.Engine.toEngineConfig(): AnalyticEngineConfig {
    return AnalyticEngineConfig(
        key = AnalyticEngineKey(key),
        engine = AnalyticEligibleEngines(
            engines?.map { engine ->
                AnalyticsEngineType.fromRaw(engine)
            }
        )
    )
}
