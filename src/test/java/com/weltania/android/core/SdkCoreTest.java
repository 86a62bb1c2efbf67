/*
 * Tests of SdkCore's set-up, of delivery of callbacks to listeners, and of OAID lookups. The OAID
 * tests compare every answer with DeviceIdentifier's pseudo id; one of them uses a Robolectric
 * shadow for a vendor service that never replies.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.bun.supplier.IdSupplier;
import com.syterex.github.gzuliyujiang.oaid.DeviceID;
import com.syterex.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.syterex.github.gzuliyujiang.oaid.IGetter;
import com.syterex.oaid.MdidSdkCore;
import com.weltania.android.SdkTestCase;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.platform.WeltaNiaPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SdkCoreTest extends SdkTestCase {

    @Test
    public void setUpTracksActivitiesAndMakesTheMainPlatformWithoutChannelFile() {
        assertSame(activity, LifecycleDispatcher.getCurrentActivity());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming a second activity makes it the current one.
        assertSame(next, LifecycleDispatcher.getCurrentActivity());
        assertSame(RuntimeEnvironment.getApplication(), SdkCore.getApplication());
        assertEquals(WeltaNiaPlatform.class, SdkCore.getListener().getClass());
        assertEquals("yxchannelmain", AppConfig.getChannelId());
    }

    @Test
    public void eachListenerHearsEachCallbackOnceOnTheMainThreadUntilRemoved() throws Exception {
        // The same listener is now registered a second time, yet the event list shows one entry,
        // so it is called only once.
        WeltaNiaApi.getInstance().setEventListener(listener);
        // The callback starts on another thread; the await passes only when it is delivered on the
        // main thread, without the off-main suffix.
        Thread platformThread = new Thread(() -> SdkCore.getListener().onLogout(WeltaNiaState.ofSuccess("")));
        platformThread.start();
        platformThread.join();
        await("logout:success");
        assertEquals(Arrays.asList("logout:success"), events);

        WeltaNiaApi.getInstance().removeListener(listener);
        SdkCore.getListener().onLogout(WeltaNiaState.ofError(""));
        // After removal the listener hears nothing more.
        assertEquals(Arrays.asList("logout:success"), events);
    }

    @Test
    public void oaidComesFromTheStandInsTheSameEachTime() {
        List<String> ids = new ArrayList<>();
        WeltaNiaApi.getInstance().getOAID(ids::add);
        WeltaNiaApi.getInstance().getOAID(ids::add);
        MdidSdkCore.InitSdk13(activity, true, (success, supplier) -> ids.add(((IdSupplier) supplier).getOAID()));
        // Idles the main looper for up to 5 seconds of real time until all three answers are in.
        for (long end = System.currentTimeMillis() + 5000; ids.size() < 3 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        String pseudoId = DeviceIdentifier.getPseudoID();
        assertEquals(Arrays.asList(pseudoId, pseudoId, pseudoId), ids);
    }

    /** A device whose vendor OAID service is there but never answers. */
    @Implements(DeviceID.class)
    public static class SilentOaidService {
        @Implementation
        protected static boolean supportedOAID(Context context) { return true; }

        @Implementation
        protected static void getOAID(Context context, IGetter getter) { }
    }

    @Test
    @Config(shadows = SilentOaidService.class)
    public void aVendorServiceThatNeverAnswersGivesThePseudoIdAfterItsTimeout() {
        List<String> ids = new ArrayList<>();
        WeltaNiaApi.getInstance().getOAID(ids::add);
        // Three seconds on the main looper's clock let the SDK's wait run out, and exactly one
        // answer, the pseudo id, arrives.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(DeviceIdentifier.getPseudoID()), ids);
    }
}
