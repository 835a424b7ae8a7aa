/*
 * Decides whether values in a named SharedPreferences file still need migrating. The constructor
 * turns the requested keys into either null, meaning the whole file, or an insertion-ordered copy.
 * needsMigration asks the caller's predicate first and reads the file only when that predicate
 * allows it.
 */
package prefs.migration

import android.content.Context

/**
 * SharedPrefsMigration is a class that provides methods to migrate values from a SharedPreferences file.
 * It allows for the migration of specific keys or all keys from a SharedPreferences file.
 *
 * @param sharedPreferencesName The name of the SharedPreferences file to migrate from.
 * @param keysToMigrate The set of keys to migrate. If it is [MIGRATE_ALL_KEYS], all keys will be migrated.
 * @param shouldRunMigration A lambda function that determines whether the migration should run.
 * @param migrate A lambda function that performs the migration logic.
 */
@Suppress("DEPRECATION")
internal class SharedPrefsMigration(
    private val context: Context,
    private val sharedPreferencesName: String,
    keysToMigrate: Set<String>,
    private val shouldRunMigration: suspend (t: Any?) -> Boolean,
    private val migrate: MigrateAction
) {
    /**
     * Not opened until first needed, so building the object never touches the file, and a failed
     * predicate never opens it.
     */
    private val prefs by lazy {
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    // null means every key in the file is migrated
    private val keysToMigrate: Set<String>?

    init {
        // Compared by identity, not equality, so only the exact sentinel instance selects every
        // key; an equal set with the same contents is copied as ordinary keys.
        this.keysToMigrate = if (keysToMigrate === MIGRATE_ALL_KEYS) null else keysToMigrate.toCollection(LinkedHashSet())
    }

    /**
     * Checks if migration is needed based on the provided shouldRunMigration function and keysToMigrate.
     *
     * @param t An optional object that can be used to pass additional information for the migration check.
     * @return true if migration is needed.
     */
    suspend fun needsMigration(t: Any?): Boolean {
        if (shouldRunMigration(t)) {
            val keys = keysToMigrate
            if (keys == null) {
                // Whole-file mode needs migration whenever the file holds at least one entry.
                return prefs.all.isNotEmpty()
            } else if (keys.isEmpty()) {
                // An explicitly empty key set never needs migration.
                return false
            } else {
                // If keysToMigrate is not null, check if any of the keys are present in SharedPreferences
                return keys.any { prefs.contains(it) }
            }
        } else {
            return false
        }
    }
}
