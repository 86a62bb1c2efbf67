/*
 * Tests SDK initialisation against the mock server: keys passed in or read from the
 * weltania_config.json asset, the reply kept in AppConfig, and the error dialogs shown when the
 * reply is refused or the device is offline. In both error cases the dialog's positive button
 * sends init again, and init:success is awaited only once the cause has been removed.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.SdkTestCase;
import com.weltania.android.TestApp;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InitTest extends SdkTestCase {

    @Test
    public void initSendsTheKeysAndKeepsTheReply() {
        init();
        // The privacy URL and the login-mode flag come from the server's init reply.
        assertEquals(server.getUrl() + "/privacy", AppConfig.getSdkConfig().getYsUrl());
        assertFalse(AppConfig.getSdkConfig().isLoginMode());
    }

    @Test
    public void initWithoutKeysTakesThemFromTheConfigFile() throws Exception {
        ((TestApp) RuntimeEnvironment.getApplication()).setAssets("weltania_config.json",
                "{\"AppId\":\"" + KEY + "\",\"AppKey\":\"" + SECRET + "\"}");
        // Without arguments, onInit takes the app id and key from the asset's AppId and AppKey.
        WeltaNiaApi.getInstance().onInit();
        await("init:success");
    }

    @Test
    public void aFailedReplyShowsTheErrorWhoseRetrySendsAgain() {
        // A wrong app key gets a signature error with code -1 in the dialog, and no event reaches
        // the game yet.
        WeltaNiaApi.getInstance().onInit("other-game", SECRET);
        MessageDialog error = awaitDialog(MessageDialog.class);
        assertEquals("签名错误(-1)", ((TextView) error.findViewById(R.id.brMessage)).getText().toString());
        assertEquals(0, events.size());

        // The key is corrected before the retry, since the retry reuses the key that AppConfig
        // holds.
        AppConfig.getInstance().setAppKey(KEY);
        click(error, R.id.brPositive);
        await("init:success");
    }

    @Test
    public void offlineShowsTheNetworkDialogWithDetectAndRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes init show the disconnect dialog instead of sending.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WeltaNiaApi.getInstance().onInit(KEY, SECRET);
        MessageDialog offline = awaitDialog(MessageDialog.class);
        assertEquals(activity.getString(R.string.weltania_disconnect_error),
                ((TextView) offline.findViewById(R.id.brMessage)).getText().toString());

        // The negative button opens a network check page that loads the server's root URL; closing
        // it returns to the same offline dialog.
        click(offline, R.id.brNegative);
        PopupDialog check = awaitDialog(PopupDialog.class);
        assertEquals(server.getUrl(), shadowOf((WebView) check.findViewById(R.id.brWebView)).getLastLoadedUrl());
        click(check, R.id.brClose);
        assertEquals(offline, awaitDialog(MessageDialog.class));

        // The network is restored before the retry.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(offline, R.id.brPositive);
        await("init:success");
    }
}
