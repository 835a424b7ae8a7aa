/*
 * The language code of the device, in which the back end sends its notifications.
 */
package params

data class LanguageParam(val code: String)
