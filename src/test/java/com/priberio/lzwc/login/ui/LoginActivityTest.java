/*
 * Drives LoginActivity under Robolectric against the XMPP server and HTTP server that
 * AccountServers starts before each test and disconnects after it. Each test registers a fresh
 * number from AccountServers.newPhone, drops the connection, builds the screen, then types and
 * clicks. AccountServers.waitFor runs the main looper until a button state, the activity finishing
 * or a listener result shows that the background work has ended. The first test follows a refused
 * login, an accepted login, the stored history and the device binding. The second points IM
 * requests at a failing path, then calls LoginManager's reconnection directly.
 */
package com.priberio.lzwc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.priberio.R;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.login.pojo.LoginUserInfo;
import com.priberio.lzwc.login.view.AdvancedAutoCompleteTextView;
import com.priberio.lzwc.xmpp.Listener.LoginListener;
import com.priberio.lzwc.xmpp.manager.LoginManager;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;
import com.priberio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void servers() throws Exception {
        AccountServers.start();
    }

    @After
    public void disconnect() throws Exception {
        AccountServers.disconnect();
    }

    /** XMPP login after a refused try, login history and auto-login state, then the device UUID bind check and bind. */
    @Test
    public void logsInKeepsHistoryAndBindsTheDevice() throws Exception {
        String number = AccountServers.newPhone();
        AccountServers.register(number, "secret1");
        // Disconnects the shared XmppConnectionManager after registering, so the screen's logins
        // below begin from a disconnected state.
        AccountServers.disconnect();

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = a.findViewById(R.id.login_password);
        // Clicking login with both fields empty must put the empty-number error on the
        // AutoCompleteTextView inside the AdvancedAutoCompleteTextView, which is where the test
        // reads text and error.
        a.findViewById(R.id.login_btn).performClick();
        AutoCompleteTextView name = ((AdvancedAutoCompleteTextView) a.findViewById(R.id.login_username)).getAutoCompleteTextView();
        assertEquals(a.getString(R.string.string_telephone_number_is_empty), name.getError().toString());
        name.setText(number);
        // a typo is refused; the right password on the same screen then logs in
        password.setText("secret2");
        a.findViewById(R.id.login_btn).performClick();
        // The login button becoming enabled again is taken as the end of the refused attempt; only
        // then is the failure toast checked.
        AccountServers.waitFor(() -> a.findViewById(R.id.login_btn).isEnabled());
        assertEquals(a.getString(R.string.account_login_fail), ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        a.findViewById(R.id.login_btn).performClick();
        // The activity finishing marks the accepted login; the authenticated connection, stored
        // user name, auto-login flag and device binding are checked only after it.
        AccountServers.waitFor(a::isFinishing);
        assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
        assertEquals(number, SpUtil.getString(a, "key_user_name", ""));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(prefs.getBoolean("auto_login_state", false));
        // The UUID the screen stored under key_device_uuid must be bound to this number, as
        // AccountService.boundUser reports it.
        String uuid = SpUtil.getString(a, "key_device_uuid", "");
        assertEquals(number, com.priberio.stub.AccountService.boundUser(uuid));

        // next start: the history fills the fields and the drop-down
        AccountServers.disconnect();
        // A second screen, built after disconnecting, must restore number and password from the
        // saved history and list the number as the first drop-down item.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView name2 = ((AdvancedAutoCompleteTextView) again.findViewById(R.id.login_username)).getAutoCompleteTextView();
        assertEquals(number, name2.getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
        assertEquals(number, ((LoginUserInfo) name2.getAdapter().getItem(0)).username);
    }

    /** The screen closes after the login when the device bind check and bind requests fail; a reconnection without login history reports no login. */
    @Test
    public void bindFailuresAndReconnectionWithoutHistoryAreReported() throws Exception {
        String number = AccountServers.newPhone();
        AccountServers.register(number, "secret1");
        AccountServers.disconnect();
        // IM requests go under the down/ path so the bind check and bind fail; the finally block
        // restores the base URL even if the wait times out.
        NetBaseUrl.setIMBaseUrl(StubServer.BASE_URL + "down/");
        try {
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((AdvancedAutoCompleteTextView) a.findViewById(R.id.login_username)).getAutoCompleteTextView().setText(number);
            ((EditText) a.findViewById(R.id.login_password)).setText("secret1");
            a.findViewById(R.id.login_btn).performClick();
            // The screen must still finish, so the failed bind requests do not hold back the XMPP
            // login.
            AccountServers.waitFor(a::isFinishing);
        } finally {
            NetBaseUrl.setIMBaseUrl(StubServer.BASE_URL);
        }

        AccountServers.disconnect();
        // Clearing the default shared preferences removes auto_login_state and whatever else the
        // first half stored there before the reconnection runs.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().clear().commit();
        // The one-element array stays null until the listener runs, so the wait can tell a false
        // result from no call yet.
        Boolean[] result = new Boolean[1];
        LoginListener listener = ok -> result[0] = ok;
        LoginManager.getInstance().registerListener(listener);
        try {
            LoginManager.getInstance().reconnectionTask();
            AccountServers.waitFor(() -> result[0] != null);
            assertFalse(result[0]);
        } finally {
            // Unregistered in finally so the listener does not stay on the LoginManager instance
            // when an assertion fails.
            LoginManager.getInstance().unRegisterListener(listener);
        }
    }
}
