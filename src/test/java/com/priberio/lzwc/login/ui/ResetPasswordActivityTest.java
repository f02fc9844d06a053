/*
 * Tests the change-password screen and the forgot-password screen, whose steps two and three
 * become visible in turn, against the servers AccountServers manages. Each outcome is then checked
 * with canLogin directly on the XMPP server. codeSentTo returns a ForgotPassWordActivity whose
 * code request has finished. changePassword fills the old, new and confirm fields and clicks
 * confirm. RegisterAccountByTelNumberActivityTest reuses both helpers. The change-password screen
 * gets its account from key_user_name, stored before the screen is built.
 */
package com.priberio.lzwc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.priberio.R;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.stub.AccountService;
import com.priberio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Before
    public void servers() throws Exception {
        AccountServers.start();
    }

    @After
    public void disconnect() throws Exception {
        AccountServers.disconnect();
    }

    /** Change password with the old one, then forgot password: SMS code, new password. */
    @Test
    public void changesThePasswordThenSetsANewOneBySmsCode() throws Exception {
        String number = AccountServers.newPhone();
        AccountServers.register(number, "secret1");
        AccountServers.disconnect();

        // Stored on the application before the activity is built, so the value is there when the
        // screen is created.
        SpUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "key_user_name", number);
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        changePassword(r, "secret1", "secret2");
        // Finishing marks a successful change; the toast and a login with secret2 then confirm it.
        AccountServers.waitFor(r::isFinishing);
        assertEquals(r.getString(R.string.string_new_psw_have_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountServers.canLogin(number, "secret2"));

        ForgotPassWordActivity f = codeSentTo(number);
        ((EditText) f.findViewById(R.id.et_identifying_code)).setText(AccountService.sentCode(number));
        f.findViewById(R.id.btn_find_password).performClick();
        // The correct code must move the screen to step two.
        assertEquals(View.VISIBLE, f.findViewById(R.id.forgot_password_step_two_view).getVisibility());
        ((EditText) f.findViewById(R.id.email_find_input_username_EditText)).setText("secret3");
        f.findViewById(R.id.email_registing_regist_account_btn).performClick();
        // Step three becoming visible marks the reset; secret3 must log in afterwards and secret2
        // must no longer.
        AccountServers.waitFor(() -> f.findViewById(R.id.forgot_password_step_three_view).getVisibility() == View.VISIBLE);
        assertTrue(AccountServers.canLogin(number, "secret3"));
        assertFalse(AccountServers.canLogin(number, "secret2"));
    }

    /** A password change or reset that the server fails is reported and its wait dialog closed. */
    @Test
    public void reportsAChangeOrResetThatTheServerFails() throws Exception {
        String number = AccountServers.newPhone();
        // IM requests go under down/ so the change and the reset fail; the finally block puts the
        // base URL back for later tests.
        NetBaseUrl.setIMBaseUrl(StubServer.BASE_URL + "down/");
        try {
            // This number is never registered; only the failure reports are checked.
            SpUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "key_user_name", number);
            ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
            // Cleared so that the wait ends on this change's toast and not on an older one.
            ShadowToast.reset();
            changePassword(r, "secret1", "secret2");
            AccountServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The latest alert dialog, the wait dialog, must be closed once the failure is
            // reported.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

            ForgotPassWordActivity f = codeSentTo(number);
            ((EditText) f.findViewById(R.id.et_identifying_code)).setText(AccountService.sentCode(number));
            f.findViewById(R.id.btn_find_password).performClick();
            ((EditText) f.findViewById(R.id.email_find_input_username_EditText)).setText("secret3");
            f.findViewById(R.id.email_registing_regist_account_btn).performClick();
            AccountServers.waitFor(() -> f.getString(R.string.string_new_psw_reset_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            NetBaseUrl.setIMBaseUrl(StubServer.BASE_URL);
        }
    }

    /** The forgot-password screen once a code has been sent to this number. */
    static ForgotPassWordActivity codeSentTo(String number) throws InterruptedException {
        ForgotPassWordActivity f = Robolectric.buildActivity(ForgotPassWordActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.et_telephone_number)).setText(number);
        f.findViewById(R.id.btn_obtain_identifying_code).performClick();
        // The obtain button becoming disabled is taken as the sign that the code was sent; callers
        // then read it with AccountService.sentCode.
        AccountServers.waitFor(() -> !f.findViewById(R.id.btn_obtain_identifying_code).isEnabled());
        return f;
    }

    static void changePassword(ResetPasswordActivity r, String oldPassword, String newPassword) {
        ((EditText) r.findViewById(R.id.input_oldPassword_EditText)).setText(oldPassword);
        ((EditText) r.findViewById(R.id.input_password_EditText)).setText(newPassword);
        ((EditText) r.findViewById(R.id.input_confirm_password_EditText)).setText(newPassword);
        // New and confirm fields always get the same value, so a mismatch between them is never
        // what these tests exercise.
        r.findViewById(R.id.reset_password_Confirm_btn).performClick();
    }
}
