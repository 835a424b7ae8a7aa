/*
 * Receives an event name together with the URL it belongs to.
 */
package com.daltavio.universe.interfaces;

public interface WebViewProvider {
    void trackEvent(String url, String eventName);
}
