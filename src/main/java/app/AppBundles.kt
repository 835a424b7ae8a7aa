/*
 * The home URL that the page hands to the pod controller (showLandeVia); the overlay's home button
 * loads it.
 */
package app

object AppBundles {
    var url: String = ""
}
