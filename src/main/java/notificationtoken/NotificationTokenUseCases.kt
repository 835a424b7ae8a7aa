/*
 * The notification token use cases that the Application installs at start and hands to the push
 * token manager: bind the device's push token to the signed-in user, sync it (bound when the user's
 * tokens are known, else left alone) and unbind it, each through the notification token repository
 * (NotificationService kind 16 over its remote source).
 */
package notificationtoken

import app.notification.NotificationService
import params.AuthParam
import params.LanguageParam
import params.TokenParam

object NotificationTokenUseCases {
    lateinit var bindNotificationTokenUseCase: suspend (AuthParam, LanguageParam, TokenParam) -> Result<Unit>
    lateinit var syncNotificationTokenUseCase: suspend (AuthParam?, LanguageParam, TokenParam) -> Result<Unit>
    lateinit var unbindNotificationTokenUseCase: suspend (TokenParam) -> Result<Unit>

    fun install() {
        val repository = NotificationService(16, NotificationService(0))
        bindNotificationTokenUseCase = repository::bindToken
        syncNotificationTokenUseCase = { auth, language, token ->
            if (auth != null) repository.bindToken(auth, language, token) else Result.success(Unit)
        }
        unbindNotificationTokenUseCase = repository::unbindToken
    }
}
