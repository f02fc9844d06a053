/*
 * Registers new XMPP accounts over the shared connection and reports the outcome as an integer
 * code. register connects first if needed. It then either runs in-band registration through
 * Smack's iqregister AccountManager or reports 11 when no connection could be made. registerMethod
 * maps success and each exception type to its own code. A separate list of OnUserLoadListener
 * callbacks can be added and removed, and fireUserLoadListener calls them in the order they were
 * added.
 */
package com.priberio.lzwc.xmpp.manager;

import android.util.Log;

import com.priberio.lzwc.login.pojo.PribeRio_User;
import com.priberio.lzwc.xmpp.Listener.OnUserLoadListener;
import com.priberio.lzwc.xmpp.callback.RegisterCallBack;
import com.priberio.decode.utils.MD5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jxmpp.util.XmppStringUtils;

public class AccountManager {

    private final String TAG = AccountManager.class.getSimpleName();

    private AccountManager(){}

    public static AccountManager getInstance(){
        return AccountManager.AccountManagerHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates instance on the first getInstance call, which gives lazy,
     * thread-safe creation.
     */
    private static class AccountManagerHolder{
        public static AccountManager instance = new AccountManager();
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice; removeListener drops only
     * its first occurrence.
     */
    private ArrayList<OnUserLoadListener> listeners = new ArrayList<OnUserLoadListener>();

    public void addListener(OnUserLoadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnUserLoadListener listener) {
        listeners.remove(listener);
    }

    private void fireUserLoadListener(int status, PribeRio_User user) {
        for (OnUserLoadListener listener : listeners) {
            listener.onLoad(status, user);
        }
    }

    public void register(String userName, String userPwd, RegisterCallBack registerCallBack) {
        {
            // Connect failures are only logged. The isConnected check below then decides the
            // outcome and yields 11 if the connect did not succeed.
            if (!XmppConnectionManager.getInstance().getConnection().isConnected()) {
                try {
                    XmppConnectionManager.getInstance().connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + "");
                } catch (SmackException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + "");
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + "");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + "");
                }
            }
            // The callback runs on the calling thread after registerMethod has waited for the
            // server's reply, so the caller blocks for the full round trip.
            registerCallBack.onCallBack(
                    XmppConnectionManager.getInstance().getConnection().isConnected()
                            ? registerMethod(userName, userPwd)
                            : 11
            );
        }
    }

    private int registerMethod(String userName, String userPwd){
        try {
            Map<String, String> attributes = new HashMap<>();
            // Extra registration attribute sent to the server alongside the user name and
            // password.
            attributes.put("android", "client_create_android");

            org.jivesoftware.smackx.iqregister.AccountManager accountManager =
                    org.jivesoftware.smackx.iqregister.AccountManager.getInstance(XmppConnectionManager.getInstance().getConnection());
            // The configuration disables TLS, and Smack refuses account operations over an
            // unencrypted link unless this flag is set.
            accountManager.sensitiveOperationOverInsecureConnection(true);
            // The user name is escaped as an XMPP localpart and the password is sent as its MD5
            // hash. This matches what XmppConnectionManager.login sends when isMD5 is true.
            accountManager.createAccount(XmppStringUtils.escapeLocalpart(userName), MD5Util.md5(userPwd), attributes);
            return 12;
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "");
            return 11;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "");
            // For example, an existing account gives a conflict condition and maps to 13. A
            // resource_constraint error maps to 19, and any other XMPP error condition maps to 14.
            return e.getXMPPError().getCondition() == XMPPError.Condition.conflict ? 13 : e.getXMPPError().getCondition() == XMPPError.Condition.resource_constraint ? 19 : 14;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "");
            return 11;
        }
    }

}
