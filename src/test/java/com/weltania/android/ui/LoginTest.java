/*
 * Tests the login form and the login paths that the mock server's reply selects. Registration
 * needs two matching passwords, the form rejects an empty account and a wrong password, and
 * closing it cancels the login. With the server's loginMode at "1" the first login goes through as
 * a tourist without a form; with identifyMode at "1" a dialog that cannot be dismissed must be
 * completed before the login result is sent. The events list shows what reached the game and in
 * which order.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.weltania.android.R;
import com.weltania.android.SdkTestCase;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.utils.BRShared;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginTest extends SdkTestCase {

    @Test
    public void registrationChecksThePasswordTwiceThenLogsIn() {
        init();
        WeltaNiaApi.getInstance().onLogin();
        LoginPopup form = awaitDialog(LoginPopup.class);
        // Two different passwords only give a toast, and the form stays open for correction.
        fillRegistration(form, "player1", "secret1", "secret2");
        assertEquals(activity.getString(R.string.weltania_password_diff), ShadowToast.getTextOfLatestToast());

        type(form, R.id.brPassword2, "secret1");
        click(form, R.id.brSubmit);
        await("login:success");
        assertEquals("player1", AppConfig.getLoginResult().getUserData().getAccount());
        // The uid and token handed to the game are the ones in the SDK's stored login result.
        assertEquals(AppConfig.getLoginResult().getUserData().getUserId(), user.getUid());
        assertEquals(AppConfig.getLoginResult().getUserData().getUserToken(), user.getToken());
        assertFalse(form.isShowing());
    }

    @Test
    public void theFormRefusesEmptyFieldsAndWrongPasswordsAndCancelsOnClose() {
        init();
        register("player2", "secret2");
        WeltaNiaApi.getInstance().onLogout();
        await("logout:success");

        WeltaNiaApi.getInstance().onLogin();
        // Closing the form ends the login with login:cancel.
        click(awaitDialog(LoginPopup.class), R.id.brClose);
        await("login:cancel");

        WeltaNiaApi.getInstance().onLogin();
        LoginPopup form = awaitDialog(LoginPopup.class);
        // An empty form fails the local check with the account hint toast before any request is
        // sent.
        click(form, R.id.brSubmit);
        assertEquals(activity.getString(R.string.weltania_account_hint), ShadowToast.getTextOfLatestToast());
        type(form, R.id.brAccount, "player2");
        type(form, R.id.brPassword, "wrong");
        click(form, R.id.brSubmit);
        // A wrong password keeps the same form open and shows the server's message with its code
        // 3.
        assertEquals(form, awaitDialog(LoginPopup.class));
        assertEquals("密码错误(3)", ShadowToast.getTextOfLatestToast());

        type(form, R.id.brPassword, "secret2");
        click(form, R.id.brSubmit);
        await("login:success");
        // The whole sequence, cancel included, reaches the game in order.
        assertEquals(Arrays.asList("init:success", "login:success", "logout:success", "login:cancel", "login:success"), events);
    }

    @Test
    public void theFirstLoginInLoginModeIsATouristsAtOnce() {
        // With loginMode "1", the first login is a tourist login whose account ends with the
        // device id, and no login form is shown.
        server.loginMode = "1";
        init();
        WeltaNiaApi.getInstance().onLogin();
        await("login:success");
        assertTrue(AppConfig.getLoginResult().getUserData().getAccount().endsWith(BRShared.getInstance().getDeviceId()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof LoginPopup);

        // A later login shows the form again.
        WeltaNiaApi.getInstance().onLogin();
        awaitDialog(LoginPopup.class);
    }

    @Test
    public void identificationComesFirstWhenTheReplyRequiresIt() {
        // With identifyMode "1", identification is required after registration and comes before
        // the login result.
        server.identifyMode = "1";
        init();
        WeltaNiaApi.getInstance().onLogin();
        fillRegistration(awaitDialog(LoginPopup.class), "player3", "secret3", "secret3");

        IdentifyDialog identify = awaitDialog(IdentifyDialog.class);
        // The identify dialog hides its close button and ignores back, so it cannot be skipped.
        assertEquals(View.GONE, identify.findViewById(R.id.brClose).getVisibility());
        identify.onBackPressed();
        assertTrue(identify.isShowing());
        click(identify, R.id.brSubmit);
        assertEquals(activity.getString(R.string.weltania_identify_name), ShadowToast.getTextOfLatestToast());
        // Until identification completes only init:success has reached the game.
        assertEquals(Arrays.asList("init:success"), events);

        type(identify, R.id.brFullName, "张三");
        type(identify, R.id.brIDCode, "110101199001011234");
        click(identify, R.id.brSubmit);
        await("login:success");
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // The id number given is expected to be treated as adult.
        assertTrue(AppConfig.getIdentifyResult().isAdult());
    }
}
