/*
 * Loads one app's config on a cache miss. It checks that the app id isn't empty, reads the stored
 * record from the store's database, parses the bytes and writes them back through the store, then
 * returns the entry the store's cache now holds for that id. The result is null when the database
 * has no record for the id.
 */
package app.shape

import checks.Checks

import collection.BoundedCache

import com.google.android.gms.internal.measurement.E_2

import java.util.LinkedHashMap
import java.util.Objects

public class ConfigCacheLoader(@JvmField val store: ConfigStore) : BoundedCache(20) {

    init {
        Objects.requireNonNull(store)
    }

    override fun loadConfig(key: Any): Any? {
        val appId = key as String
        Checks.checkNotEmpty(appId)
        val store = this.store
        store.checkReady()
        Checks.checkNotEmpty(appId)
        val database = store.host.database
        Components.checkRegistered(database)
        val record = database.loadConfigRecord(appId)
        val config: E_2?
        if (record == null) {
            config = null
        } else {
            val logger = (store.service as MeasurementService).logger
            MeasurementService.checkInitialized(logger)
            logger.verbose.log(appId, "Populate EES config from database on cache miss. appId")
            // Parsing and storing happen before the read, so the value returned is what the
            // store's cache holds after the write, not the parse result itself.
            store.storeConfig(appId, store.parseConfig(appId, record.value as ByteArray))
            val cache = store.configCache
            // Snapshot of the cache's entries, taken under its lock
            val snapshot = LinkedHashMap<Any?, Any?>()
            synchronized(cache.lock) {
                for (entry in cache.backing.map.entries) {
                    snapshot[entry.key] = entry.value
                }
            }
            config = snapshot[appId] as E_2?
        }
        return config
    }
}
