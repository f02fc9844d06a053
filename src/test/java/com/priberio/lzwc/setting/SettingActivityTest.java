/*
 * Tests logout from SettingActivity and the server-URL dialog that a long click opens in
 * AboutActivity, after a real XMPP login against the servers AccountServers starts. confirm finds
 * the latest dialog's EditTexts with collect, a walk of the dialog window. It fills them in order,
 * presses the positive button and runs the main looper, so the dialog's work is done before the
 * next assertion. The base URLs are saved before the dialog changes them and restored at the end.
 */
package com.priberio.lzwc.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.priberio.R;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.login.ui.AccountServers;
import com.priberio.lzwc.login.ui.LoginActivity;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void servers() throws Exception {
        AccountServers.start();
    }

    @After
    public void disconnect() throws Exception {
        AccountServers.disconnect();
    }

    /** Logout disconnects from XMPP and opens login; about's hidden dialog changes the scan and IM base URLs. */
    @Test
    public void logsOutAndAboutDialogChangesServerUrls() throws Exception {
        String number = AccountServers.newPhone();
        AccountServers.register(number, "secret1");
        // Logs in through XmppConnectionManager and stores the user name, so the settings screen
        // opens as for a logged-in user.
        XmppConnectionManager.getInstance().login(number, "secret1", true);
        SpUtil.putString(RuntimeEnvironment.getApplication(), "key_user_name", number);

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_ll_quit).getVisibility());
        s.findViewById(R.id.setting_ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Runs work queued on the main looper by the about click before the logout click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        s.findViewById(R.id.setting_ll_quit).performClick();
        // Called with no texts, so the logout dialog is only confirmed.
        confirm();
        // The stored user name must read back empty after logout.
        assertEquals("", SpUtil.getString(s, "key_user_name", "x"));
        assertFalse(XmppConnectionManager.getInstance().isConnectioned());
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        String scan = NetBaseUrl.getBaseUrl();
        String im = NetBaseUrl.getImServerIp();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The first dialog gets test and an empty second field; only the values from the second
        // dialog are asserted.
        a.findViewById(R.id.iv_1).performLongClick();
        confirm("test", "");
        a.findViewById(R.id.iv_1).performLongClick();
        confirm("127.0.0.2:18080", "127.0.0.3:18080/");
        assertEquals("http://127.0.0.2:18080/", NetBaseUrl.getBaseUrl());
        assertEquals("http://127.0.0.3:18080/", NetBaseUrl.getImServerIp());
        // Restores the URLs saved above so later tests use the original servers.
        NetBaseUrl.setBaseURL(scan);
        NetBaseUrl.setIMBaseUrl(im);
    }

    /** Fills the latest dialog's text fields in order and presses its confirm button. */
    private static void confirm(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        {
            // Text i goes into the i-th EditText in tree order; more texts than fields makes
            // List.get throw.
            List<EditText> fields = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), fields);
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
        }
        // Pressed after filling, then the looper is idled so the click's handling has run when
        // confirm returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<EditText> fields) {
        // Depth-first: an EditText is added and not searched further, and other ViewGroups are
        // searched child by child in index order.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
