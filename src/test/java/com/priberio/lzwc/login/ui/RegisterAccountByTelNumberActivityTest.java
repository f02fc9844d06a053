/*
 * Exercises phone registration on the newer and older screens, plus wrong-code and wrong-password
 * refusals, against the servers AccountServers starts and disconnects around each test. sendCode
 * and fillAndRegister carry a RegisterAccountByTelNumberActivity through the SMS step and the
 * submit step. Both helpers block in AccountServers.waitFor until a button state or a toast shows
 * the request is done. AccountService.sentCode returns the code the HTTP server sent to a number,
 * so tests can type the real code, a corrupted one or one sent to another number. Forgot-password
 * and change-password steps reuse the static helpers of ResetPasswordActivityTest.
 */
package com.priberio.lzwc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.wed.activity.WebActivity;
import com.priberio.stub.AccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountByTelNumberActivityTest {

    @Before
    public void servers() throws Exception {
        AccountServers.start();
    }

    @After
    public void disconnect() throws Exception {
        AccountServers.disconnect();
    }

    /** Phone check, SMS code and countdown, agreement and its links, then the account on the XMPP server. */
    @Test
    public void registersByPhoneNumberWithTheSmsCode() throws Exception {
        RegisterAccountByTelNumberActivity a = Robolectric.buildActivity(RegisterAccountByTelNumberActivity.class).setup().get();
        // Before any input the regist_by_tel_number_form view must be hidden on this screen; the
        // older-screen test expects it visible there.
        assertEquals(View.GONE, a.findViewById(R.id.regist_by_tel_number_form).getVisibility());
        EditText phone = a.findViewById(R.id.et_telephone_number);
        a.findViewById(R.id.btn_register).performClick();
        // An empty number is refused on register and a seven-digit number on the code request,
        // each with its own error on the phone field.
        assertEquals(a.getString(R.string.string_telephone_number_is_empty), phone.getError().toString());
        phone.setText("1391234");
        a.findViewById(R.id.btn_obtain_identify_code).performClick();
        assertEquals(a.getString(R.string.string_telphone_number_is_useless), phone.getError().toString());

        // A fresh number is 139 followed by eight digits, eleven in all, and passes the check that
        // the seven-digit 1391234 failed.
        String number = AccountServers.newPhone();
        sendCode(a, number);
        Button codeButton = a.findViewById(R.id.btn_obtain_identify_code);
        // Once the code is sent, the button stays disabled and its label ends in s, as a countdown
        // in seconds would.
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().endsWith("s"));

        TextView agreement = a.findViewById(R.id.tv_service_agreement_and_privacy_agreement);
        // The agreement text must carry exactly two clickable spans; clicking the first must start
        // WebActivity.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The code is read from the server only after sendCode has asserted that one exists for
        // this number.
        fillAndRegister(a, AccountService.sentCode(number), "secret1");
        assertEquals(a.getString(R.string.string_register_success), ShadowToast.getTextOfLatestToast());
        // On success the screen starts LoginActivity with the number under the extra key
        // RegisterAccountByTelNumberActivity and finishes; canLogin then checks the new account on
        // the XMPP server itself.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(number, login.getStringExtra("RegisterAccountByTelNumberActivity"));
        assertTrue(a.isFinishing());
        assertTrue(AccountServers.canLogin(number, "secret1"));
    }

    /** The older register screen shows only its own form, and its agreement opens the clause page. */
    @Test
    public void olderRegisterScreenShowsItsFormAndOpensTheAgreement() {
        RegistAccoutByTelNumberActivity a = Robolectric.buildActivity(RegistAccoutByTelNumberActivity.class).setup().get();
        // The older screen shows regist_by_tel_number_form and hides register_by_tel_number_form,
        // the reverse of the first test's check on the newer screen.
        assertEquals(View.GONE, a.findViewById(R.id.register_by_tel_number_form).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.regist_by_tel_number_form).getVisibility());
        a.findViewById(R.id.telephone_registing_contract).performClick();
        // The WebActivity is built from the intent the contract click started, so its title and
        // the loaded page come from that intent.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(page.getString(R.string.instructions), ((TextView) page.findViewById(R.id.T0)).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl().startsWith("http://docs.example:88/site/info_Simplified.html"));
    }

    /** Refusals: an existing account, a wrong SMS code (forgot password), a wrong old password. */
    @Test
    public void refusesExistingAccountWrongSmsCodeAndWrongOldPassword() throws Exception {
        String number = AccountServers.newPhone();
        // The number is registered before the screen is used, so the screen's own registration
        // must be refused with the exists toast while the screen stays open.
        AccountServers.register(number, "secret1");
        AccountServers.disconnect();
        RegisterAccountByTelNumberActivity a = Robolectric.buildActivity(RegisterAccountByTelNumberActivity.class).setup().get();
        sendCode(a, number);
        fillAndRegister(a, AccountService.sentCode(number), "secret1");
        assertEquals(a.getString(R.string.string_register_exists_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ForgotPassWordActivity f = ResetPasswordActivityTest.codeSentTo(number);
        EditText code = f.findViewById(R.id.et_identifying_code);
        // A leading x makes the code wrong; the forgot-password screen must show the wrong-code
        // error on the code field.
        code.setText("x" + AccountService.sentCode(number));
        f.findViewById(R.id.btn_find_password).performClick();
        assertEquals(f.getString(R.string.string_identifying_is_wrong), code.getError().toString());

        // The number is stored under key_user_name before the change-password screen is built;
        // changePassword fills only the three password fields.
        com.priberio.lib.utils.sharedpreferences.SpUtil.putString(f, "key_user_name", number);
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ResetPasswordActivityTest.changePassword(r, "wrong12", "secret2");
        // The wrong old password must bring the old-password toast, and canLogin then confirms
        // that secret1 still works.
        AccountServers.waitFor(() -> r.getString(R.string.string_oldPassword_is_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountServers.canLogin(number, "secret1"));
    }

    /** A code holds only for the number it was sent to: the number edited after the code is refused on all three screens. */
    @Test
    public void refusesACodeForAnotherNumber() throws Exception {
        String number = AccountServers.newPhone();
        String other = AccountServers.newPhone();
        RegisterAccountByTelNumberActivity a = Robolectric.buildActivity(RegisterAccountByTelNumberActivity.class).setup().get();
        // After the code goes to number, the phone field is changed to other and the code for
        // number is typed; registration must fail with the wrong-code error.
        sendCode(a, number);
        ((EditText) a.findViewById(R.id.et_telephone_number)).setText(other);
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.iv_check_box_agreement_status).performClick();
        EditText codeEt = a.findViewById(R.id.et_identifying_code);
        codeEt.setText(AccountService.sentCode(number));
        a.findViewById(R.id.btn_register).performClick();
        assertEquals(a.getString(R.string.string_identifying_is_wrong), codeEt.getError().toString());

        // The older screen repeats the check with its own field ids and a CheckBox for the
        // agreement.
        RegistAccoutByTelNumberActivity old = Robolectric.buildActivity(RegistAccoutByTelNumberActivity.class).setup().get();
        EditText oldPhone = old.findViewById(R.id.telephone_registing_input_telephone_number_EditText);
        oldPhone.setText(number);
        old.findViewById(R.id.telephone_registing_obtain_identify_button).performClick();
        // The obtain button turning disabled marks the code as sent, as in sendCode.
        AccountServers.waitFor(() -> !old.findViewById(R.id.telephone_registing_obtain_identify_button).isEnabled());
        oldPhone.setText(other);
        EditText oldCode = old.findViewById(R.id.telephone_registing_input_identifying_EditText);
        oldCode.setText(AccountService.sentCode(number));
        ((EditText) old.findViewById(R.id.telephone_registing_input_password_EditText)).setText("secret1");
        ((android.widget.CheckBox) old.findViewById(R.id.telephone_registing_agree_contract_CheckBox)).setChecked(true);
        old.findViewById(R.id.telephone_registing_regist_account_btn).performClick();
        assertEquals(old.getString(R.string.string_identifying_is_wrong), oldCode.getError().toString());

        ForgotPassWordActivity f = ResetPasswordActivityTest.codeSentTo(number);
        ((EditText) f.findViewById(R.id.et_telephone_number)).setText(other);
        ((EditText) f.findViewById(R.id.et_identifying_code)).setText(AccountService.sentCode(number));
        f.findViewById(R.id.btn_find_password).performClick();
        // On the forgot-password screen the refusal shows only as step two staying hidden.
        assertEquals(View.GONE, f.findViewById(R.id.forgot_password_step_two_view).getVisibility());
    }

    /**
     * Types the number, asks for a code and waits for the obtain button to become disabled; the
     * sent toast and a stored code for the number must both follow.
     */
    static void sendCode(RegisterAccountByTelNumberActivity a, String number) throws Exception {
        ((EditText) a.findViewById(R.id.et_telephone_number)).setText(number);
        a.findViewById(R.id.btn_obtain_identify_code).performClick();
        AccountServers.waitFor(() -> !a.findViewById(R.id.btn_obtain_identify_code).isEnabled());
        assertEquals(a.getString(R.string.string_identifying_have_send), ShadowToast.getTextOfLatestToast());
        assertNotNull(AccountService.sentCode(number));
    }

    /**
     * Expects a code already sent to the screen's number; the password and the agreement tick are
     * set here, after the wrong-code try.
     */
    private static void fillAndRegister(RegisterAccountByTelNumberActivity a, String code, String password) throws Exception {
        EditText codeEt = a.findViewById(R.id.et_identifying_code);
        // A leading 0 makes the code wrong; the wrong-code error is expected while password and
        // agreement are still unset.
        codeEt.setText("0" + code);
        a.findViewById(R.id.btn_register).performClick();
        assertEquals(a.getString(R.string.string_identifying_is_wrong), codeEt.getError().toString());
        codeEt.setText(code);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // One click ticks the agreement icon on this screen; each test calls this helper once per
        // screen.
        a.findViewById(R.id.iv_check_box_agreement_status).performClick();
        // Clearing recorded toasts lets the wait below end only on this registration's toast, not
        // on the earlier sent-code toast.
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
        AccountServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
