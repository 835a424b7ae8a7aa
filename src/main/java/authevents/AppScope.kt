/*
 * The process-wide scope and stream of auth events (TokenSavedEvent, TokenClearedEvent): the Auth
 * plugin emits them when tokens are saved or cleared; AuthHelper.authEvents hands the stream on.
 */
package authevents

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow

object AppScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val events = MutableSharedFlow<Any>()
}
