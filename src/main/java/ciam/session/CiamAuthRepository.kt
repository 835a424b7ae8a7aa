/*
 * Holds the CiamApi that the session classes reach through AuthSessionManager.remote.
 */
package ciam.session

import api.CiamApi

class CiamAuthRepository(
        val ciamRemoteAPI: CiamApi,
)
