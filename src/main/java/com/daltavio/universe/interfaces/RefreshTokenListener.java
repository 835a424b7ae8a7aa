/*
 * Reports a token refresh: the new access token, or plain failure.
 */
package com.daltavio.universe.interfaces;

public interface RefreshTokenListener {
    void onSuccess(String accessToken);
    void onFailed();
}
