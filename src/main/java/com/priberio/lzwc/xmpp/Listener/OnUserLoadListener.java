/*
 * Callback that receives a numeric status code together with a loaded user object.
 */
package com.priberio.lzwc.xmpp.Listener;

import com.priberio.lzwc.login.pojo.PribeRio_User;

public interface OnUserLoadListener {
    void onLoad(int status, PribeRio_User user);
}
