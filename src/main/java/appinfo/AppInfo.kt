/*
 * The application id that the app's start stores and the filesystem plugin reads.
 */
package appinfo

object AppInfo {
    @JvmField
    var applicationId: String? = null
}
