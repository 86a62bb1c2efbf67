/*
 * Tests the privacy protocol dialog, shown through showProtocol or by the BRUIAgreement activity.
 * Agreeing stores a flag and sends protocol:success, and a later showProtocol then answers success
 * without showing the dialog again; denying sends protocol:cancel and stores nothing. For the
 * activity, the manifest meta-data weltania.main.activity names the game activity to start after
 * agreement.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.SdkTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.utils.BRShared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ProtocolTest extends SdkTestCase {

    /**
     * An empty activity that the agreement activity's meta-data names as the game to start.
     */
    public static class GameActivity extends Activity {
    }

    @Test
    public void agreeingKeepsTheFlagAndLaterEndsAtOnce() {
        init();
        WeltaNiaApi.getInstance().showProtocol();
        ProtocolDialog dialog = awaitDialog(ProtocolDialog.class);
        // Back is ignored, so the dialog can only be answered with its buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ClickableSpan[] links = ((Spanned) ((TextView) dialog.findViewById(R.id.brMessage)).getText())
                .getSpans(0, 1000, ClickableSpan.class);
        assertEquals(2, links.length);
        // Of the two links in the message, the second opens the server's /agreement page in a
        // browser.
        links[1].onClick(dialog.findViewById(R.id.brMessage));
        assertEquals(server.getUrl() + "/agreement",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        click(dialog, R.id.brPositive);
        await("protocol:success");
        assertTrue(BRShared.getInstance().getProtocol());
        // With the flag stored, showProtocol answers success at once, so two protocol:success
        // events follow init:success.
        WeltaNiaApi.getInstance().showProtocol();
        assertEquals(Arrays.asList("init:success", "protocol:success", "protocol:success"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void denyingCancelsAndKeepsNothing() {
        WeltaNiaApi.getInstance().showProtocol();
        click(awaitDialog(ProtocolDialog.class), R.id.brNegative);
        await("protocol:cancel");
        assertFalse(BRShared.getInstance().getProtocol());
    }

    @Test
    public void theAgreementActivityStartsTheGameOnAgree() {
        // Registers BRUIAgreement in the package manager with the meta-data that names
        // GameActivity, since the activity reads its target from there.
        ActivityInfo info = new ActivityInfo();
        info.name = BRUIAgreement.class.getName();
        info.packageName = activity.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putString("weltania.main.activity", GameActivity.class.getName());
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);

        BRUIAgreement agreement = Robolectric.buildActivity(BRUIAgreement.class).setup().get();
        click(awaitDialog(ProtocolDialog.class), R.id.brPositive);
        await("protocol:success");
        assertEquals(GameActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        // After starting the game activity, the agreement activity finishes itself.
        assertTrue(agreement.isFinishing());
    }
}
