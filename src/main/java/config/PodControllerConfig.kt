/*
 * The pod-controller menu's options, as the page last set them: the sheet's title, the keys of the
 * menu items to hide and the language of the labels.
 */
package config

object PodControllerConfig {
    var title: String? = null
    var menuHiddenList: List<String> = emptyList()
    var languageCode: String = "en"
}
