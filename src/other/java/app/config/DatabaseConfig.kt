/*
 * Groups a Context, a nullable name and a DatabaseCallback into one value.
 */
package app.config

import android.content.Context

internal class DatabaseConfig(
    val context: Context,
    val name: String?,
    val callback: DatabaseCallback,
)
