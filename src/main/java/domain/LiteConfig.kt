/*
 * The start-up ("lite") config from the back end, with defaults filled in by
 * TaskUtils.buildLiteConfig: the home URL, the update prompt's flags, the login and payment URLs,
 * the login type, the pinning key and the host names the container may open. One class; the tree
 * also names it config.LiteConfig and app.config.IframeConfig.
 */
package domain

data class LiteConfig(
    val sslPinningKey: String,
    val url: String,
    val forceUpdate: Boolean,
    val showUpdate: Boolean,
    val loginUrl: String,
    val loginType: String,
    val paymentUrl: String,
    val allowedHostNames: List<String>,
)
