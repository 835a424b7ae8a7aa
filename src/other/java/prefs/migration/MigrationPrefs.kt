package prefs.migration

import android.content.SharedPreferences

/**
 * Holds a SharedPreferences instance together with the keys to migrate from it.
 */
internal class MigrationPrefs(
    val prefs: SharedPreferences,
    val keys: MutableSet<String>?
)
