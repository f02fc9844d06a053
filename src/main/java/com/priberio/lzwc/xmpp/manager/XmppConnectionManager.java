/*
 * Owns the single XMPPTCPConnection to the chat server and the session built on it: configuration,
 * connecting with keep-alive pings and listeners, login with a cached login history, teardown and
 * relogin. The constructor builds the configuration and an unconnected connection. connect() must
 * run before login(), and it is connect() that attaches the connection, incoming and outgoing
 * stanza listeners. Teardown clears both the connection field and the static singleton, so the
 * next getInstance() produces a fresh manager and connection. reconnection() reuses the newest
 * entry of a login history stored as JSON in the default SharedPreferences, and tears everything
 * down when it does not log in.
 */
package com.priberio.lzwc.xmpp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priberio.lzwc.App;
import com.priberio.lzwc.login.pojo.LoginUserInfo;
import com.priberio.lzwc.xmpp.Listener.XmppConnectionListener;
import com.priberio.lzwc.xmpp.Listener.XmppMessageSendingListener;
import com.priberio.lzwc.xmpp.Listener.XmppPacketListener;
import com.priberio.lzwc.xmpp.XmppAPI;
import com.priberio.decode.utils.MD5Util;
import com.priberio.lzwc.xmpp.util.XmppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.util.XmppStringUtils;

public class XmppConnectionManager {
    private final String TAG = XmppConnectionManager.class.getSimpleName();

    /**
     * Singleton slot, created lazily by getInstance without locking. destroyConnection sets it
     * back to null, after which getInstance builds a new instance with a new connection.
     */
    private static XmppConnectionManager mXmppConnectionManager = null;
    private XMPPTCPConnectionConfiguration config = null;
    private XMPPTCPConnection connection = null;

    private XmppPacketListener mXmppPacketListener = null;
    private XmppConnectionListener mXmppConnectionListener = null;
    private XmppMessageSendingListener mXmppMessageSendingListener = null;

    public XmppConnectionManager() {
        // The order matters: initConnection builds the connection from the config that initConfig
        // has just produced.
        initConfig();
        initConnection();
    }

    public static XmppConnectionManager getInstance() {
        if (null == mXmppConnectionManager) {
            mXmppConnectionManager = new XmppConnectionManager();
        }
        return mXmppConnectionManager;
    }

    private void initConfig() {
        // Any failure in the builder or SASL setup is only printed, which leaves config null when
        // initConnection runs.
        if (null == config) {
            try {
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

                builder.setServiceName(XmppAPI.getImDomain());
                builder.setHost(XmppAPI.getImServerIP());
                builder.setPort(XmppAPI.getImServerPort());
                builder.setCompressionEnabled(false);
                builder.setDebuggerEnabled(false);
                // Automatic presence is off, so login sends the available presence itself.
                builder.setSendPresence(false);
                builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                config = builder.build();

                // These SASL settings are static and apply to every Smack connection in the
                // process. SCRAM-SHA-1 is blacklisted and DIGEST-MD5 is registered and allowed, so
                // DIGEST-MD5 is negotiated when the server offers it.
                SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
                SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");
                XmppUtil.configure();
                // This static roster setting leaves incoming subscription requests for manual
                // handling instead of accepting them automatically.
                Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initConnection() {
        if (null == connection) {
            connection = new XMPPTCPConnection(config);
        }
    }

    /**
     * 连接服务器,通过连接在对象来获取连接.
     *
     * @throws XMPPException
     * @throws IOException
     * @throws SmackException
     * @throws InterruptedException
     */
    public synchronized void connect() throws XMPPException, IOException, SmackException, InterruptedException {
        // If this throws, it does so before any ping manager or listener is attached.
        connection.connect();

        //Ping测试
        PingManager.setDefaultPingInterval(10);

        // The 10-second default interval set just above applies to ping managers created after it,
        // including this one; ping failures are only logged.
        PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.registerPingFailedListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.e(TAG, "-----------Ping包失败-----------");
            }
        });
        // initListener returns early on an unconnected connection, so listeners are attached only
        // after a successful connect.
        initListener();
    }

    private void initListener() {
        if (!getInstance().getConnection().isConnected()) {
            return;
        }
        // Each listener object is created once per manager instance and reused if connect runs
        // again on that manager.
        if (null == mXmppConnectionListener) {
            mXmppConnectionListener = new XmppConnectionListener();
        }
        if (null == mXmppPacketListener) {
            mXmppPacketListener = new XmppPacketListener();
        }
        if (null == mXmppMessageSendingListener) {
            mXmppMessageSendingListener = new XmppMessageSendingListener();
        }
        getInstance().getConnection().setParsingExceptionCallback(new ParsingExceptionCallback() {
            @Override
            public void handleUnparsablePacket(UnparsablePacket packet) throws Exception {
                super.handleUnparsablePacket(packet);
            }
        });
        getInstance().getConnection().addConnectionListener(mXmppConnectionListener);
        // A null filter lets every incoming stanza reach XmppPacketListener, and the next line
        // does the same for every outgoing stanza and the sending listener.
        getInstance().getConnection().addAsyncStanzaListener(mXmppPacketListener,null);
        getInstance().getConnection().addPacketSendingListener(mXmppMessageSendingListener,null);
    }

    /**
     * The listeners are detached before a deliberate disconnect, so that close does not reach
     * XmppConnectionListener.connectionClosed and start another reconnection.
     */
    private void removeListener() {
        if (mXmppConnectionListener != null) {
            getInstance().getConnection().removeConnectionListener(mXmppConnectionListener);
        }
        if (mXmppPacketListener != null) {
            getInstance().getConnection().removePacketListener(mXmppPacketListener);
        }
        if (mXmppMessageSendingListener != null) {
            getInstance().getConnection().removePacketSendingListener(mXmppMessageSendingListener);
        }
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @throws XMPPException
     * @throws IOException
     * @throws SmackException
     */
    public synchronized void login(String username, String password, boolean isMD5) throws XMPPException, IOException, SmackException {
        try {
            // Null or empty credentials return silently, without logging in or throwing;
            // LoginManager detects this case through isAuthenticated.
            if (null == username || username.length() == 0 || null == password || password.length() == 0) {
                return;
            }
            // When isMD5 is true, the password arrives unhashed and is hashed here; when it is
            // false, it is sent unchanged.
            String inputPwd = isMD5 ? MD5Util.md5(password) : password;
            connection.login(XmppStringUtils.escapeLocalpart(username), inputPwd, XmppAPI.getImResouces());
            getInstance().getConnection().sendStanza(new Presence(Presence.Type.available));
            // Only logins with isMD5 true update the history and the auto-login flag.
            if (isMD5) {
                //保存登录的 用户名
                ArrayList<LoginUserInfo> listUserInfo = loadCacheLoginHistory();
                LoginUserInfo historyInfo = new LoginUserInfo();
                historyInfo.username = username;
                // The history keeps the same unhashed value that was passed in, which is why
                // reconnection replays it with isMD5 true.
                historyInfo.password = password;
                // If LoginUserInfo.equals matches the new entry, the old one is removed, so the
                // user appears once, at the front.
                if (listUserInfo.contains(historyInfo)){
                    listUserInfo.remove(historyInfo);
                }
                // most recent login first
                listUserInfo.add(0, historyInfo);
                // Example: a stored history of 6 plus a new user gives 7 entries, the oldest
                // (last) entry is dropped, and 6 remain.
                if (listUserInfo.size() > 6){//最多保留6条历史
                    listUserInfo.remove(listUserInfo.size() - 1);
                }

                updateCacheLoginHistory(listUserInfo);
                updateAutoLoginState(App.getContext(), true);
            }
        } catch (IOException e) {
            // IO and Smack errors propagate without any teardown, unlike the XMPP error below.
            throw e;
        } catch (SmackException e) {
            throw e;
        } catch (XMPPException e) {
            // a refused login leaves this connection unusable: the next try starts on a new one
            disConnection();
            throw e;
        }
    }

    public void disConnection() throws SmackException.NotConnectedException {
        // When the connection is already closed or null, this does nothing, not even clearing the
        // singleton; callers such as XmppConnectionListener call destroyConnection themselves
        // afterwards for that case.
        if (null != connection && connection.isConnected()) {
            //移除监听器
            removeListener();
            // An unavailable presence is sent as the closing stanza.
            connection.disconnect(new Presence(Presence.Type.unavailable));
            destroyConnection();
        }
    }

    /**
     * This only drops references and does not close the socket, so callers run disConnection
     * first. After it, getConnection on this object returns null, while getInstance builds a fresh
     * manager.
     */
    public void destroyConnection() {
        if (null != mXmppConnectionManager) {
            mXmppConnectionManager = null;
        }
        if (null != connection) {
            connection = null;
        }
    }

    /**
     * 获取连接
     *
     * @return XMPPTCPConnection
     */
    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public boolean isConnectioned() {
        // Null-safe counterpart of getConnection().isConnected().
        return null != connection && connection.isConnected();
    }

    public void reconnection() throws XMPPException, IOException, SmackException, InterruptedException {
        // A null connection is not rebuilt here; that case falls through to the teardown below.
        if (null != connection && !connection.isConnected()) {
            connect();
        }
        ArrayList<LoginUserInfo> listUserInfo = loadCacheLoginHistory();
        // The newest history entry is the one that login placed at index 0.
        if(listUserInfo != null && listUserInfo.size() > 0){
            LoginUserInfo loginUserData = listUserInfo.get(0);
            // Logs in only when the connection is live and not yet authenticated.
            if (null != connection && connection.isConnected() && !connection.isAuthenticated()) {
                // Passing true hashes the stored password again and moves this entry back to the
                // front of the history.
                login(loginUserData.username, loginUserData.password, true);
                Log.e(TAG, "重新连接登录成功!!!");
                return;
            }
        }
        // Every path that did not attempt a login ends here, and the whole session is torn down so
        // that a later attempt starts on a fresh manager.
        Log.e(TAG, "重新连接登录失败!!!");
        try {
            getInstance().disConnection();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        getInstance().destroyConnection();
    }

    /**
     * Always returns a new mutable list, which is empty when no history is stored.
     */
    private ArrayList<LoginUserInfo> loadCacheLoginHistory() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final ArrayList<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
        final String listStr = preferences.getString("Login_User_List", "");
        if (listStr.length() > 0) {
            final List<LoginUserInfo> tempList = JSON.parseArray(listStr, LoginUserInfo.class);
            if (null != tempList && tempList.size() > 0) {
                list.addAll(tempList);
            }
        }
        return list;
    }

    private void updateCacheLoginHistory(ArrayList<LoginUserInfo> list) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        final String listStr = JSON.toJSONString(list);
        // commit writes synchronously, so the history is saved before login returns.
        editor.putString("Login_User_List", listStr).commit();
    }

    /**
     * Stores the auto_login_state flag; login sets it to true after a successful login with isMD5
     * true.
     */
    public static void updateAutoLoginState(Context context, boolean autoLogin) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_login_state", autoLogin).commit();
    }
}
