/*
 * The push token's link to the back end: the bind, sync and unbind use cases that
 * NotificationTokenUseCases installs (run by bindToken, syncToken and deleteToken), and the scope
 * a token refresh syncs in, where it follows the auth events from its start (collectState).
 */
package app.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import params.AuthParam
import params.LanguageParam
import params.TokenParam

class PushTokenManager(
    val bindUseCase: suspend (AuthParam, LanguageParam, TokenParam) -> Result<Unit>,
    val syncUseCase: suspend (AuthParam?, LanguageParam, TokenParam) -> Result<Unit>,
    val unbindUseCase: suspend (TokenParam) -> Result<Unit>,
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch { collectState() }
    }
}
