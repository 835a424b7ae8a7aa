/*
 * What UniverseListener.onErrorCallback is handed when the page fails to load: the url, the error
 * message and the error code.
 */
package callbacks

typealias ErrorCallback = (errorOnUrl: String, message: String?, code: Int?) -> Unit
