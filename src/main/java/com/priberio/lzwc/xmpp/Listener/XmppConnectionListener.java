/*
 * Reacts to Smack connection lifecycle events by tearing down the shared connection and, depending
 * on why it closed, starting a fresh reconnect-and-login. A normal close, or an error that is not
 * recognised, disconnects, drops the singleton and calls LoginManager.reconnectionTask(). An error
 * message that mentions conflict instead clears the stored user name and posts a sticky logged-out
 * LoginInfo, with no reconnection. A message that mentions shutdown only tears down. Smack's own
 * reconnect-progress callbacks are just logged.
 */
package com.priberio.lzwc.xmpp.Listener;

import android.util.Log;

import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.App;
import com.priberio.lzwc.home.model.LoginInfo;
import com.priberio.lzwc.xmpp.manager.LoginManager;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionListener implements ConnectionListener {

    private final String TAG = XmppConnectionListener.class.getSimpleName();

    @Override
    public void connected(XMPPConnection connection) {

    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {

    }

    @Override
    public void connectionClosed() {
        try {
            // disConnection does nothing unless the connection is still connected, so after a
            // close this usually leaves the work to destroyConnection.
            XmppConnectionManager.getInstance().disConnection();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // Clearing the singleton makes the next getInstance build a new manager and connection,
        // and reconnectionTask then connects that new connection.
        XmppConnectionManager.getInstance().destroyConnection();
        Log.e(TAG, "连接已经关闭");
        LoginManager.getInstance().reconnectionTask();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        String message = e.getMessage();
        // The session was replaced by a login elsewhere, so the user is logged out locally instead
        // of being reconnected.
        if (message != null && message.contains("conflict")) {//账号在其他地方登陆
            try {
                // Clearing key_user_name and posting a sticky event means subscribers that
                // register later still receive the logged-out state.
                SpUtil.putString(App.getContext(),"key_user_name", "");
                LoginInfo loginEvent = new LoginInfo();
                loginEvent.setLogin(false);
                loginEvent.setUserName("");
                LiveBus.getDefault().postStickyEvent("key_login_user_info", loginEvent);
                XmppConnectionManager.getInstance().disConnection();
            } catch (SmackException.NotConnectedException e1) {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().destroyConnection();
        } else if (message != null && message.contains("shutdown")) {
            // This branch only tears the connection down and starts no reconnection task.
            try {
                XmppConnectionManager.getInstance().disConnection();
            } catch (SmackException.NotConnectedException e1) {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().destroyConnection();
        } else {
            // Any other error, including one with a null message, takes the same
            // teardown-and-reconnect path as connectionClosed.
            try {
                XmppConnectionManager.getInstance().disConnection();
            } catch (SmackException.NotConnectedException e1) {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().destroyConnection();
            Log.e(TAG, "连接已经关闭");
            LoginManager.getInstance().reconnectionTask();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        // Smack's automatic reconnection callbacks are only logged; the teardown and relogin above
        // go through LoginManager instead.
        Log.e(TAG, "重连时间:" + seconds + "秒");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.e(TAG, "重连成功");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "重连失败,错误:" + e.getMessage());
    }
}
