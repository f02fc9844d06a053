/*
 * Callback through which a login outcome is delivered as a single success flag.
 */
package com.priberio.lzwc.xmpp.Listener;

public interface LoginListener {
    void loginResult(boolean result);
}
