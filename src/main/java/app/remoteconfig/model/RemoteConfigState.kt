/*
 * Where the app's remote config stands: not yet set up, being set up, or ready (INITIATED).
 */
package app.remoteconfig.model

enum class RemoteConfigState {
    NOT_INITIATED,
    PROCESS,
    INITIATED,
}
