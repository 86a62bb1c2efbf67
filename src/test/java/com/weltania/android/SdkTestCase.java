/*
 * Base class for Robolectric tests of the SDK. Before each test it replaces the SDK's static
 * singletons through reflection, clears shared lists and config, starts a new SdkServer, points
 * the SDK host at it, runs onAppCreate, builds an activity and registers the recording listener.
 * Tests then drive the SDK on the Robolectric main looper and block in until, which pumps that
 * looper while OkHttp and the server work on real threads. The click, type and dialog helpers act
 * on the SDK's dialogs as a player would.
 */
package com.weltania.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syterex.oaid.MdidSdkCore;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.SdkCore;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BREventListener;
import com.weltania.android.ui.BRBaseDialog;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.utils.BRShared;
import com.weltania.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A game as the SDK sees it: the application set up, one activity, a listener that writes down
 * each callback, and the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * The server is built with this key and secret and init passes the same pair, so the server
     * accepts the app.
     */
    protected static final String KEY = "game-key";
    protected static final String SECRET = "game-secret";

    protected SdkServer server;
    protected Activity activity;
    /** Each callback as "job:code", in order. */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected WeltaNiaUser user;
    protected WeltaNiaRole role;
    protected WeltaNiaPay pay;

    /**
     * Each callback stores its payload before recording the event, so a test that has seen the
     * event can read user, role or pay at once.
     */
    protected final BREventListener listener = new BREventListener() {
        public void onInitFinished(WeltaNiaState state) { add("init", state); }
        public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) { SdkTestCase.this.user = user; add("login", state); }
        public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) { SdkTestCase.this.role = role; add("role", state); }
        public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) { SdkTestCase.this.pay = pay; add("pay", state); }
        public void onLogoutFinished(WeltaNiaState state) { add("logout", state); }
        public void onExitFinished(WeltaNiaState state) { add("exit", state); }
        public void onProtocolEnd(WeltaNiaState state) { add("protocol", state); }
    };

    private void add(String job, WeltaNiaState state) {
        // The off-main suffix makes await fail when a callback comes from another thread, since
        // the text no longer matches.
        events.add(job + ":" + state.getCode() + (Looper.myLooper() == Looper.getMainLooper() ? "" : ":off-main"));
    }

    @Before
    public void setUpGame() throws Exception {
        // Robolectric keeps static state from test to test: the SDK's singletons start anew.
        Class<?> api = Class.forName(WeltaNiaApi.class.getName() + "$Instance");
        // The holder's first enum constant owns the instance field, so it is the owner object; the
        // other two renew calls set static fields.
        renew(api.getEnumConstants()[0], api, "instance", WeltaNiaApi.class);
        renew(null, LifecycleDispatcher.class, "instance", LifecycleDispatcher.class);
        renew(null, Class.forName(MdidSdkCore.class.getName() + "$Instance"), "INSTANCE", MdidSdkCore.class);
        ((List<?>) field(SdkCore.class, "listeners").get(null)).clear();
        // A dialog left from an earlier test would otherwise still count as the current one.
        field(BRBaseDialog.class, "currentDialog").set(null, null);
        AppConfig.getInstance().reset();
        // Cleared so a secret from an earlier test is not kept.
        AppConfig.getInstance().setAppSecret(null);
        WeltaNiaConfig.walleChannel = 0x12345678;

        // Each test gets its own server, stopped in stopServer, so no accounts or orders carry
        // over.
        server = new SdkServer(0, KEY, SECRET);
        WeltaNiaConfig.sdkHost = server.getUrl();
        WeltaNiaConfig.userApi = "";
        WeltaNiaApi.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        // Replaced after onAppCreate, so each test gets new instances of these two whatever
        // onAppCreate did with the old ones.
        renew(null, BRShared.class, "instance", BRShared.class);
        renew(null, BRUIFloating.class, "instance", BRUIFloating.class);
        // setup() takes the activity through create, start and resume, which is how the SDK comes
        // to track it as the current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeltaNiaApi.getInstance().setEventListener(listener);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Calls the no-argument constructor even when private and stores the new object in the field;
     * owner is null for a static field.
     */
    private static void renew(Object owner, Class<?> holder, String name, Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        field(holder, name).set(owner, constructor.newInstance());
    }

    /** Runs the main thread, its clock going, until the condition holds, as the game's main loop would. */
    public static void until(Supplier<String> failure, BooleanSupplier condition) {
        // The deadline is 10 seconds of real time. Each pass moves the main looper's clock by 5 ms
        // and also sleeps 5 ms, so OkHttp and server threads get time to answer; a condition
        // already true returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail(failure.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the event is the latest callback. */
    protected void await(String event) {
        until(() -> "No " + event + " in " + events + ", toast " + ShadowToast.getTextOfLatestToast(),
                () -> !events.isEmpty() && events.get(events.size() - 1).equals(event));
    }

    /** Waits until an SDK dialog of the type shows. */
    @SuppressWarnings("unchecked")
    public static <D extends Dialog> D awaitDialog(Class<D> type) {
        // Only the latest dialog counts, and it must be showing, so an older dialog underneath
        // does not satisfy the wait.
        until(() -> "No " + type.getSimpleName() + " shows; latest: " + ShadowDialog.getLatestDialog(),
                () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (D) ShadowDialog.getLatestDialog();
    }

    /** A player's tap, a while after the last one. */
    public static void click(Dialog dialog, int id) {
        // A second forward puts each tap outside the 500 ms window of setSafeClickListener;
        // performClick is true only when the view has a click listener, and idle then runs
        // whatever the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected void init() {
        WeltaNiaApi.getInstance().onInit(KEY, SECRET);
        await("init:success");
    }

    /** Fills the login form's registration page and submits it. */
    public static void fillRegistration(Dialog form, String account, String password, String password2) {
        // The registration page is opened first, so the fields typed next belong to it.
        click(form, R.id.brRegister);
        type(form, R.id.brAccount, account);
        type(form, R.id.brPassword, password);
        type(form, R.id.brPassword2, password2);
        click(form, R.id.brSubmit);
    }

    /** Registers a new account in the login form; the player is then logged in. */
    protected void register(String account, String password) {
        WeltaNiaApi.getInstance().onLogin();
        fillRegistration(awaitDialog(com.weltania.android.ui.LoginPopup.class), account, password, password);
        await("login:success");
    }
}
