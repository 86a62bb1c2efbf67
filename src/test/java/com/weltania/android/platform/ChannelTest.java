/*
 * Tests how a channel adapter named in the weltania_channel.json asset is loaded into the SDK and
 * how its results reach the game. Each test first writes that asset naming DemoChannel with its
 * demoKey and loginData, then onAppCreate installs the listener that SdkCore.getListener()
 * returns. From there the tests check the adapter's parameters and manifest meta-data, and the
 * fall back to WeltaNiaPlatform when the class cannot be loaded or the init reply does not list
 * the channel. They also check the order of result events, the static HTTP and identity helpers,
 * lifecycle forwarding, and reading a channel id from a hand-built APK signing block.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.weltania.android.SdkTestCase;
import com.weltania.android.TestApp;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.SdkCore;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs under Robolectric and uses server, activity, events, user, KEY and the wait helpers
 * inherited from SdkTestCase.
 */
public class ChannelTest extends SdkTestCase {

    /**
     * Collects what the asynchronous helper callbacks deliver: page snippets, booleans, the string
     * "failed" and request codes. As an instance field it is reachable from the inner PageRecorder
     * and the lambdas, and JUnit's new instance per test starts it empty.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * The asset must be written before onAppCreate, because that call is what picks DemoChannel
     * and its parameters; the cast in the first test only holds because of this order.
     */
    @Before
    public void installTheAdapter() throws Exception {
        ((TestApp) RuntimeEnvironment.getApplication()).setAssets("weltania_channel.json",
                "{\"platform\":\"" + DemoChannel.class.getName() + "\",\"demoKey\":\"" + KEY + "\",\"loginData\":\"u42\"}");
        WeltaNiaApi.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChannelFileNamesTheAdapterAndItsParameters() throws Exception {
        DemoChannel channel = (DemoChannel) SdkCore.getListener();
        assertEquals("demo", AppConfig.getChannelId());
        // getParams returns the asset's value when the key exists and the given default otherwise;
        // the Integer default 5 comes back with its own type for a missing key.
        assertEquals("u42", channel.getParams("loginData", ""));
        assertEquals(5, (int) channel.getParams("missing", 5));
        // The meta-data is put into the shadow package info after the adapter already exists, so
        // getMetaData reads it at call time; the int 1234 is expected back as the string "1234".
        Bundle metaData = new Bundle();
        metaData.putInt("demo.appId", 1234);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("1234", channel.getMetaData("demo.appId", ""));
        assertEquals("none", channel.getMetaData("demo.other", "none"));

        ((TestApp) RuntimeEnvironment.getApplication()).setAssets("weltania_channel.json", "{\"platform\":\"com.example.NoSuchChannel\"}");
        WeltaNiaApi.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        assertEquals(WeltaNiaPlatform.class, SdkCore.getListener().getClass());
    }

    @Test
    public void anInitReplyWithoutTheChannelSwapsInThePlainPlatform() {
        // The mock server's init reply does not list "demo" yet, so the adapter is swapped for
        // WeltaNiaPlatform, while the channel id and app key it set stay in AppConfig.
        init();
        assertEquals(WeltaNiaPlatform.class, SdkCore.getListener().getClass());
        assertEquals("demo", AppConfig.getChannelId());
        assertEquals(KEY, AppConfig.getAppKey());

        // Once the reply lists the channel, the adapter is created again and survives init.
        server.channels.add("demo");
        WeltaNiaApi.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        init();
        assertEquals(DemoChannel.class, SdkCore.getListener().getClass());
    }

    @Test
    public void theAdaptersLoginAndResultsReachTheGame() {
        server.channels.add("demo");
        init();
        DemoChannel channel = (DemoChannel) SdkCore.getListener();
        // DemoChannel.onLogin reports the asset's loginData "u42" as a success, and the account
        // the SDK keeps is expected to join the channel id to it as "demo_u42".
        WeltaNiaApi.getInstance().onLogin();
        await("login:success");
        assertEquals("demo_u42", AppConfig.getLoginResult().getUserData().getAccount());

        // With the server's payModel set to "2", onPay is expected to end in pay:success, which
        // DemoChannel.onPayment reports directly.
        server.payModel = "2";
        WeltaNiaPay pay = new WeltaNiaPay().setProductId("gem").setProductPrice("1");
        WeltaNiaApi.getInstance().onPay(pay);
        await("pay:success");

        WeltaNiaRole role = new WeltaNiaRole();
        // Each hook is called directly and should add exactly one event, in call order;
        // onInitSuccess comes last so that await has an event to wait on after all the others.
        channel.onLoginFailure("refused");
        channel.onInitFailure("down");
        channel.onUpRoleSuccess(role);
        channel.onUpRoleFailure(role);
        channel.onPaymentFailure(pay);
        channel.onLogoutSuccess();
        channel.onLogoutFailure();
        channel.onExitSuccess();
        channel.onExitCancel();
        channel.onInitSuccess();
        await("init:success");
        // After the logout hooks have run, the game is expected to hold no user.
        assertNull(user);
        // The first three events come from init, the adapter's login and the pay, and the rest
        // follow the order of the direct hook calls.
        assertEquals(Arrays.asList("init:success", "login:success", "pay:success", "login:error", "init:error",
                "role:success", "role:error", "pay:error", "logout:success", "logout:error", "exit:success",
                "exit:cancel", "init:success"), events);
    }

    @Test
    public void theHelpersSendAsTheSdkDoes() throws Exception {
        init();
        // Four helpers are started at once; each reports on its own thread, so the results are
        // awaited by count and checked with containsAll, which ignores order.
        WeltaNiaPlatform.httpGet(server.getUrl() + "/privacy", new BRHashMap("from", "demo"), new PageRecorder());
        WeltaNiaPlatform.onSendIdentify("o1", "张三", "110101199001011234", "pi", WeltaNiaPlatform.PiStatus.success, heard::add);
        WeltaNiaPlatform.onReqRedirect(server.getUrl() + "/agreement", WeltaNiaPlatform.ReqMode.get,
                Collections.singletonMap("X-Demo", "1"), Collections.singletonMap("a", "b"), heard::add, heard::add);
        // Nothing listens on port 1 of the loopback address, so the connection fails and only the
        // failure callback adds "failed".
        WeltaNiaPlatform.onReqRedirect("http://127.0.0.1:1/", WeltaNiaPlatform.ReqMode.get, null, null, heard::add, failure -> heard.add("failed"));
        until(() -> "Heard " + heard, () -> heard.size() == 4);
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("<p>/privacy</p>", true,
                "<html><head><meta charset=\"utf-8\"></head><body><p>/agreement</p></body></html>", "failed")));

        server.stop();
        heard.clear();
        // With the server stopped, identification with PiStatus.failure is expected to report
        // false as the only result.
        WeltaNiaPlatform.onSendIdentify("o1", "张三", "110101199001011234", "pi", WeltaNiaPlatform.PiStatus.failure, heard::add);
        until(() -> "Heard " + heard, () -> heard.equals(Collections.singletonList(false)));

        // The listener records only request codes, so the result forwarded after its removal
        // leaves heard as [false, 3].
        LifecycleDispatcher.NoOpLifecycleListener lifecycle = new LifecycleDispatcher.NoOpLifecycleListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add(requestCode); }
        };
        SdkCore.getListener().addOnLifecycleListener(lifecycle);
        WeltaNiaApi.getInstance().onActivityResult(3, 0, null);
        SdkCore.getListener().removeLifecycleListener(lifecycle);
        WeltaNiaApi.getInstance().onActivityResult(4, 0, null);
        assertEquals(Arrays.asList(false, 3), heard);
    }

    /**
     * Keeps the page from its first "<p>" up to "</body>", so the /privacy page gives
     * "<p>/privacy</p>"; a page missing either tag makes substring throw, which fails the
     * request's handling.
     */
    private class PageRecorder extends BRHttpListener {
        @Override
        protected void onSuccess(Response response) throws Throwable {
            String page = response.body().string();
            heard.add(page.substring(page.indexOf("<p>"), page.indexOf("</body>")));
        }
    }

    @Test
    public void theChannelInTheApksSigningBlockReplacesTheMainChannel() throws Exception {
        // The temporary file stands as the app's sourceDir, so the channel reader opens it as the
        // installed APK.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        Files.write(apk.toPath(), apk(false));
        // A plain zip without a signing block gives no channel.
        assertNull(BRUtils.readWalleChannel(activity, 0x12345678));

        Files.write(apk.toPath(), apk(true));
        assertEquals("walle-7", BRUtils.readWalleChannel(activity, 0x12345678));
        // The block holds a pair under 0x7109871b but none under 0x7109871a, so that lookup finds
        // nothing.
        assertNull(BRUtils.readWalleChannel(activity, 0x7109871a));
        // Constructing the platform is expected to read the block's channel, replace the main
        // channel id with it and set the sdk code to "yxchannelmain".
        new WeltaNiaPlatform();
        assertEquals("walle-7", AppConfig.getChannelId());
        assertEquals("yxchannelmain", AppConfig.getSdkCode());
    }

    /** A small APK, with a signing block that holds a channel under 0x12345678 and another pair. */
    private static byte[] apk(boolean signingBlock) throws Exception {
        // A one-entry zip holding 64 zero bytes; with no zip comment, its end-of-central-directory
        // record is the last 22 bytes.
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
        }
        byte[] zip = zipBytes.toByteArray();
        if (!signingBlock) return zip;
        byte[] channel = "walle-7".getBytes(StandardCharsets.UTF_8);
        // The two length-prefixed pairs: 8 + 4 + 16 for the first and 8 + 4 + 7 for "walle-7", 47
        // bytes in all.
        int pairs = 8 + 4 + 16 + 8 + 4 + channel.length;
        // The leading 8-byte size, the pairs, the trailing 8-byte size and the 16-byte magic make
        // 79 bytes, little-endian as the signing block format requires.
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // The size field counts the block without itself, pairs + 24 = 71; each pair's length
        // counts its 4-byte id plus value, here 4 + 16 = 20.
        block.putLong(pairs + 24).putLong(4 + 16).putInt(0x7109871b).put(new byte[16]);
        // The channel pair's length is 4 + 7 = 11.
        block.putLong(4 + channel.length).putInt(0x12345678).put(channel);
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // wrap shares zip's array, so the putInt below patches zip itself; offset 16 of the
        // 22-byte record holds where the central directory starts.
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int centralDir = eocd.getInt(zip.length - 22 + 16);
        // The block goes in just before the central directory, so that start moves forward by the
        // block's 79 bytes.
        eocd.putInt(zip.length - 22 + 16, centralDir + block.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entries, then the block, then the central directory and the patched record, which is the
        // order a signing block reader expects.
        out.write(zip, 0, centralDir);
        out.write(block.array());
        out.write(zip, centralDir, zip.length - centralDir);
        return out.toByteArray();
    }
}
