/*
 * Builds RegistingContractActivity through its Robolectric lifecycle and checks that tv_title
 * shows the string_user_agreement_disclaimer text; this class starts no servers, unlike the
 * account screen tests.
 */
package com.priberio.lzwc.login.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.priberio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistingContractActivityTest {

    /** The contract page shows its title and the agreement text. */
    @Test
    public void showsTheUserAgreement() {
        RegistingContractActivity a = Robolectric.buildActivity(RegistingContractActivity.class).setup().get();
        assertEquals(a.getString(R.string.string_user_agreement_disclaimer), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }
}
