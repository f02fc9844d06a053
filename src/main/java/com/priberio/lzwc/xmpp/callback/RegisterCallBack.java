/*
 * Callback that receives the numeric result code of an account registration attempt.
 */
package com.priberio.lzwc.xmpp.callback;

public interface RegisterCallBack {
    void onCallBack(int resultCode);
}
