package intents

/** The one option CommonPlugin.openIntent knows: "app-settings", this app's system settings page. */
object AppSettingsIntent
