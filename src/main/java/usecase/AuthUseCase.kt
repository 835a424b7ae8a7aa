/*
 * The main screen's config use case: the lite config from the back end, through [repository].
 */
package usecase

import app.liteconfig.LiteConfigFetcher

class AuthUseCase(val repository: LiteConfigFetcher)
