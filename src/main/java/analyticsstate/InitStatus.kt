/*
 * Where the app's analytics set-up stands: not yet run, running (PROCESS), or done (INITIATED).
 */
package analyticsstate

enum class InitStatus {
    NOT_INITIATED,
    PROCESS,
    INITIATED,
}
