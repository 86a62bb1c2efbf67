/*
 * Tests the floating ball and the web pages it opens, after each test has registered an account
 * and uploaded a role with server s9 and role r5. Touch events go straight to the ball, and the
 * main looper is idled a second after each one so posted and animated work finishes before the
 * asserts. Tapping the ball opens FloatDialog and detaches the ball until that dialog is
 * cancelled. Further tests call PopupDialog's page bridge methods directly, forward activity
 * callbacks through WeltaNiaApi to lifecycle listeners, and drive the page's WebViewClient and
 * WebChromeClient by hand.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltania.android.R;
import com.weltania.android.SdkTestCase;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.utils.BRShared;
import com.weltania.android.widget.BRWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each test starts logged in as "baller" with a role uploaded.
 */
public class FloatingTest extends SdkTestCase {

    /**
     * Fetched only after the role upload has finished, and at that point the first test expects it
     * to be attached to a window.
     */
    private BRUIFloating ball;

    @Before
    public void logIn() {
        // Order matters: init, then registration, then the role upload, whose success is awaited
        // before the ball is fetched.
        init();
        register("baller", "pw");
        WeltaNiaApi.getInstance().onUpRole(new WeltaNiaRole().setServerId("s9").setRoleId("r5"));
        await("role:success");
        ball = BRUIFloating.getInstance();
    }

    /**
     * Event and down times are both now and metaState is 0; idling a second lets the ball's
     * delayed moves and snapping complete.
     */
    private void touch(int action, float x, float y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theBallDragsSnapsToTheEdgeAndOpensTheControlCenter() {
        assertNotNull(ball.getParent());
        // Lets the ball reach its first position before its layout params are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Press 5 px inside the ball, drag to 50 px from the right edge and 200 px lower, and
        // release there.
        touch(MotionEvent.ACTION_DOWN, params.x + 5, params.y + 5);
        touch(MotionEvent.ACTION_MOVE, width - 50, params.y + 205);
        touch(MotionEvent.ACTION_UP, width - 50, params.y + 205);
        params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Released on the right half, the ball snaps flush to the right edge: on a 1080 px wide
        // display with a 120 by 120 ball, x becomes 1080 - 120 = 960.
        assertEquals(width - Math.min(ball.getWidth(), ball.getHeight()), params.x);
        assertFalse(ball.isOnLeftSide());

        // A press and release at the same point with no move counts as a tap and opens the control
        // center.
        touch(MotionEvent.ACTION_DOWN, params.x + 5, params.y + 5);
        touch(MotionEvent.ACTION_UP, params.x + 5, params.y + 5);
        FloatDialog center = awaitDialog(FloatDialog.class);
        assertNull(ball.getParent());
        // The tab strip is the second child of the web view's parent.
        RadioGroup tabs = (RadioGroup) ((ViewGroup) center.findViewById(R.id.brWebView).getParent()).getChildAt(1);
        assertEquals(2, tabs.getChildCount());
        RadioButton first = (RadioButton) tabs.getChildAt(0);
        assertEquals("账号", first.getText().toString());
        assertTrue(first.isChecked());
        String page = shadowOf((WebView) center.findViewById(R.id.brWebView)).getLastLoadedUrl();
        // The account page URL carries a token, and then the role's server and role ids from the
        // role upload.
        assertTrue(page, page.startsWith(server.getUrl() + "/float/account?token=") && page.endsWith("&cpServerId=s9&cpRoleId=r5"));
        // The tab icons load asynchronously, so the test waits until the first tab's top drawable
        // has become a bitmap.
        until(() -> "No icons", () -> first.getCompoundDrawables()[1].getCurrent() instanceof BitmapDrawable);

        // Cancelling the dialog, once the looper has run, attaches the ball again.
        center.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ball.getParent());
    }

    @Test
    public void thePagesBridgeCopiesSavesOpensIdentifiesClosesAndChangesAccount() {
        // Each bridge method is called as the page's script would call it, with no script loaded.
        PopupDialog page = new PopupDialog(server.getUrl() + "/float/account");
        page.showDialog();
        page.copyTextJS("ABC-123");
        assertEquals("ABC-123", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.weltania_copy_success), ShadowToast.getTextOfLatestToast());

        page.onPwdChangeJS("pw", "new-pw");
        // Changing the password replaces the stored value under password.baller with one that
        // decodes from Base64 to 128 bytes, so the password itself is not what is stored.
        assertEquals(128, Base64.decode(BRShared.get("password.baller", ""), Base64.NO_WRAP).length);

        page.openUrlByBrowserJS(server.getUrl() + "/agreement");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getUrl() + "/agreement", browser.getDataString());

        // The page is dismissed only after the main looper runs, so the looper is idled before
        // isShowing is checked.
        page.exitWebViewJS();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());

        // A fresh page is needed because the previous one was dismissed.
        page = new PopupDialog(server.getUrl() + "/float/account");
        page.showDialog();
        page.bindIdentifyJS();
        IdentifyDialog identify = awaitDialog(IdentifyDialog.class);
        type(identify, R.id.brFullName, "李四");
        type(identify, R.id.brIDCode, "110101201801011234");
        click(identify, R.id.brSubmit);
        until(() -> "Not identified", () -> AppConfig.getIdentifyResult() != null);
        // The id number given is expected to yield an identification result that is not adult.
        assertFalse(AppConfig.getIdentifyResult().isAdult());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        // Changing account logs out and closes the page.
        page.changeAccountJS();
        await("logout:success");
        assertFalse(page.isShowing());
    }

    /**
     * The listener is added to LifecycleDispatcher itself, so WeltaNiaApi's forwarding is checked
     * end to end.
     */
    @Test
    public void forwardedCallbacksReachLifecycleListenersAndTheBallIsLaidOutAgain() {
        List<String> heard = new ArrayList<>();
        LifecycleDispatcher.getInstance().addListener(new LifecycleDispatcher.NoOpLifecycleListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode); }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) { heard.add("permissions " + requestCode); }
            public void onConfiguration(Configuration newConfig) { heard.add("configuration"); }
        });
        WeltaNiaApi.getInstance().onActivityResult(7, 0, null);
        WeltaNiaApi.getInstance().onRequestPermissionsResult(8, new String[0], new int[0]);
        // After the switch to landscape the ball is expected to be laid out again under a new
        // parent, so the parent reference must differ from the one saved here.
        ViewParent before = ball.getParent();
        RuntimeEnvironment.setQualifiers("+land");
        WeltaNiaApi.getInstance().onConfiguration(activity.getResources().getConfiguration());
        assertEquals(Arrays.asList("result 7", "permissions 8", "configuration"), heard);
        assertNotNull(ball.getParent());
        assertNotSame(before, ball.getParent());
    }

    /**
     * A main-frame GET for the given URL that is not a redirect and has no gesture or headers,
     * enough for the client's callbacks.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void thePageLeavesSubresourcesAloneSurvivesNoDialerShowsTheLoadErrorAndOutlivesItsRenderer() {
        String url = server.getUrl() + "/float/account";
        PopupDialog page = new PopupDialog(url);
        page.showDialog();
        BRWebView view = page.findViewById(R.id.brWebView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A data: subresource is left to the web view, so shouldInterceptRequest answers null and
        // no activity starts.
        assertNull(client.shouldInterceptRequest(view, request("data:image/png;base64,iVBORw0KGgo=")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With checkActivities(true), Robolectric throws when no activity resolves an intent, so
        // the two next calls show that phone: and email: links are still reported as handled
        // without crashing the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, request("phone://10086")));
        assertTrue(client.shouldOverrideUrlLoading(view, request("email://player@example.com")));

        // A 404 on the page being loaded, followed by progress 100, makes the page show an error
        // text with the status message and code through loadDataWithBaseURL.
        client.onPageStarted(view, url, null);
        client.onReceivedHttpError(view, request(url), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        String shown = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Not Found(404)"));

        // Returning true keeps the app alive after the renderer crashes; the view is detached and
        // destroyed and cannot be used again.
        assertTrue(client.onRenderProcessGone(view, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNull(view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
    }
}
