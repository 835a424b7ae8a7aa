/*
 * Reports a logout outcome: success, or failure with code and message.
 */
package com.daltavio.universe.interfaces;

public interface LogoutListener {
    void onSuccess();
    void onFailed(int code, String message);
}
