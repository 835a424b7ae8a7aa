/*
 * Supplies login URL and sheet type; performs logout and token refresh through listener callbacks.
 */
package com.daltavio.universe.interfaces;

public interface AuthProvider {
    String getLoginUrl();
    String getLoginSheetType();
    void logout(LogoutListener listener);
    void refreshToken(String publicKey, String callbackUrl, RefreshTokenListener listener);
}
