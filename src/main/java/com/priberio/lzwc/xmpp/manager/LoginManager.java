/*
 * Runs reconnect-and-relogin in the background and broadcasts the result to the registered
 * LoginListener callbacks. reconnectionTask cancels any earlier task and starts an AsyncTask. That
 * task calls XmppConnectionManager.reconnection() and then fires the listeners with whether the
 * connection ended up authenticated, or with false on any exception.
 */
package com.priberio.lzwc.xmpp.manager;

import android.os.AsyncTask;

import com.priberio.lzwc.xmpp.Listener.LoginListener;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class LoginManager {
    private final int LOGIN_FAIL_CODE = 0;
    private final int LOGIN_SUCCESS_CODE = 1;

    /**
     * Listeners are called from doInBackground, so they run on the background thread and not on
     * the main thread.
     */
    private ArrayList<LoginListener> listeners = new ArrayList<LoginListener>();

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }

    private static class LoginManagerHolder {
        private static LoginManager instance = new LoginManager();
    }

    public void registerListener(LoginListener loginListener) {
        listeners.add(loginListener);
    }

    public void unRegisterListener(LoginListener loginListener) {
        listeners.remove(loginListener);
    }

    public void fireLoginListener(boolean loginResult) {
        for (LoginListener listener : listeners) {
            listener.loginResult(loginResult);
        }
    }

    private AsyncTask<String, Integer, Integer> loginTask;

    public void reconnectionTask() {
        // A previous task is cancelled, with interruption requested, before a new one replaces it
        // in loginTask.
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }

        loginTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    XmppConnectionManager.getInstance().reconnection();
                    // reconnection() returns without a login when there is no history or no connection
                    fireLoginListener(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
                } catch (XMPPException e) {
                    e.printStackTrace();
                    // Every failure type reports the same false, so listeners cannot tell a
                    // network error from a refused login.
                    fireLoginListener(false);
                } catch (SmackException e) {
                    e.printStackTrace();
                    fireLoginListener(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    fireLoginListener(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    fireLoginListener(false);
                }
                return LOGIN_SUCCESS_CODE;
            }

            @Override
            protected void onPostExecute(Integer result) {

            }
        };

        // The string argument is required by the AsyncTask signature, but doInBackground never
        // reads it.
        loginTask.execute("");
    }
}
