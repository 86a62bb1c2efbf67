/*
 * Holds the application, the active platform and the game's event listeners in static fields, and
 * turns each game call into a platform step or a server request. onAppCreate must run first: it
 * stores the application, registers lifecycle tracking, loads the channel file into AppConfig and
 * builds the platform. Most job methods report their outcome to the platform, while the dispatch
 * methods fan a result out to every registered listener on the main thread. Server replies pass
 * checkSuccess and are stored in AppConfig, where login, the float ball and configuration changes
 * read them back.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.syterex.oaid.MdidSdkCore;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.data.BROrderResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.InitDialog;
import com.weltania.android.ui.PopupDialog;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SDK's core: the application, the platform that carries out each job, and the game's
 * listeners that hear how each job ended.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();

    public static SdkCore getInstance() {
        return instance;
    }

    /**
     * Static and null until onAppCreate; getApplication and getContext return it as is, and
     * readAsset and pay dereference it, so both need onAppCreate to have run.
     */
    private static Application application;
    private static WeltaNiaPlatform platform;
    /**
     * A copy-on-write list lets dispatch iterate a snapshot, so a listener may add or remove
     * listeners, itself included, during a callback without a ConcurrentModificationException.
     */
    private static final List<BREventListener> listeners = new CopyOnWriteArrayList<>();

    private SdkCore() {
    }

    /**
     * Keeps the application, tracks its activities and creates the platform named by the channel
     * file, or the main platform.
     */
    public static void onAppCreate(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(LifecycleDispatcher.getInstance());
        JSONObject channelParams = readAsset(SdkConstants.channelFileName);
        AppConfig.getInstance().setChannelParams(channelParams);
        try {
            // The channel file names the class by its full name; it needs a public no-argument
            // constructor and must extend WeltaNiaPlatform. A missing key, a missing file (read as
            // an empty object), an unknown class or a wrong type all throw and fall back to the
            // main platform.
            platform = (WeltaNiaPlatform) Class.forName(channelParams.getString("platform")).newInstance();
        } catch (Throwable th) {
            BRLogger.w(th, "Main platform");
            platform = new WeltaNiaPlatform();
        }
    }

    /**
     * A JSON file of the app's assets; empty when it is missing or unreadable.
     */
    private static JSONObject readAsset(String fileName) {
        try (InputStream in = application.getAssets().open(fileName)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token; an empty file throws NoSuchElementException and, like malformed
            // JSON, yields an empty object.
            return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        } catch (Throwable th) {
            BRLogger.w(th, "%s", fileName);
            return new JSONObject();
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * Returns the platform, not a listener; LoginPopup and ProtocolDialog report their results
     * through it.
     */
    public static WeltaNiaPlatform getListener() {
        return platform;
    }

    public static void setPlatform(WeltaNiaPlatform weltaNiaPlatform) {
        platform = weltaNiaPlatform;
    }

    public static BRUIFloating getFloating() {
        return BRUIFloating.getInstance();
    }

    public static void addEventListener(BREventListener listener) {
        // The contains check skips duplicates, so adding the same listener twice still gives one
        // callback per event; BRUtils.isNotEmpty filters the listener first.
        if (BRUtils.isNotEmpty(listener) && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeEventListener(BREventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the call for each listener on the main thread.
     */
    private void dispatch(final ListenerCall call) {
        // The worker reads the listener list when it runs, not when dispatch is called, so only
        // listeners still registered at that point are called.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    call.on(listener);
                }
            }
        });
    }

    private interface ListenerCall {
        void on(BREventListener listener);
    }

    public void dispatchInit(final WeltaNiaState state) {
        dispatch(listener -> listener.onInitFinished(state));
    }

    public void dispatchLogin(final WeltaNiaState state, final WeltaNiaUser user) {
        dispatch(listener -> listener.onLoginFinished(state, user));
    }

    public void dispatchUpRole(final WeltaNiaState state, final WeltaNiaRole role) {
        dispatch(listener -> listener.onUpRoleFinished(state, role));
    }

    public void dispatchPay(final WeltaNiaState state, final WeltaNiaPay pay) {
        dispatch(listener -> listener.onPayFinished(state, pay));
    }

    public void dispatchLogout(final WeltaNiaState state) {
        dispatch(listener -> listener.onLogoutFinished(state));
    }

    public void dispatchExit(final WeltaNiaState state) {
        dispatch(listener -> listener.onExitFinished(state));
    }

    public void dispatchProtocolEnd(final WeltaNiaState state) {
        dispatch(listener -> listener.onProtocolEnd(state));
    }

    /**
     * Once the player has agreed, the protocol ends at once; otherwise the platform shows it.
     */
    public void showProtocol() {
        // The saved agreement flag skips the dialog: the game gets onProtocolEnd straight away
        // with a success state and an empty message.
        if (BRShared.getInstance().getProtocol()) {
            dispatchProtocolEnd(WeltaNiaState.ofSuccess(""));
        } else {
            platform.onProtocol();
        }
    }

    /**
     * Keys that the game did not give come from the app's config file.
     */
    public void init() {
        // Only an empty secret triggers the fallback, and then both key and secret are overwritten
        // from the config file; missing entries become empty strings through optString.
        if (BRUtils.isEmpty(AppConfig.getAppSecret())) {
            JSONObject config = readAsset(SdkConstants.configFileName);
            AppConfig.getInstance().setAppKey(config.optString(SdkConstants.appIdKey));
            AppConfig.getInstance().setAppSecret(config.optString(SdkConstants.appKeyKey));
        }
        new InitDialog().showDialog();
    }

    /**
     * The first login after an init in login mode is a tourist's.
     */
    public void login(boolean firstLogin) {
        // Tourist mode needs all three: a first login, a stored init reply, and that reply in
        // login mode. For example, a login after logout passes firstLogin false, so the platform
        // gets false even when init chose login mode.
        platform.onLogin(firstLogin && BRUtils.isNotEmpty(AppConfig.getSdkConfig()) && AppConfig.getSdkConfig().isLoginMode());
    }

    public void upRole(final WeltaNiaRole role) {
        // The role is stored in AppConfig only after checkSuccess passes, so getRoleInfo keeps the
        // previous role if it throws; in both branches the platform gets the same role object.
        BRUtils.httpPost(AppConfig.buildSdkUrl(SdkConstants.ApiPaths.gameRolePath), roleFields(new BRHashMap(), role),
                new BRHttpListener() {
                    @Override
                    protected void onSuccess(Response response) throws Throwable {
                        checkSuccess(response);
                        AppConfig.getInstance().setRoleInfo(role);
                        platform.onUpRole(WeltaNiaState.ofSuccess("success"), role);
                    }

                    @Override
                    protected void onFailure(Throwable e, String message) {
                        super.onFailure(e, message);
                        platform.onUpRole(WeltaNiaState.ofError(message), role);
                    }
                });
    }

    /**
     * Shared by role upload and order creation: pay passes a WeltaNiaPay here as the role, so each
     * order carries the role fields after the product ones. getGender and getRoleEvent must be
     * non-null, since value() is called on both.
     */
    private static BRHashMap roleFields(BRHashMap fields, WeltaNiaRole role) {
        return fields.put("roleId", role.getRoleId()).put("roleName", role.getRoleName())
                .put("roleLevel", role.getRoleLevel()).put("vipLevel", role.getVipLevel())
                .put("serverId", role.getServerId()).put("serverName", role.getServerName())
                .put("balance", role.getBalance()).put("rolePower", role.getRolePower())
                .put("partyId", role.getPartyId()).put("partyName", role.getPartyName())
                .put("reincarnation", role.getReincarnation()).put("profession", role.getProfession())
                .put("gender", role.getGender().value()).put("createTime", role.getCreateTime())
                .put("roleEvent", role.getRoleEvent().value());
    }

    /**
     * Creates the order, then pays in the platform's store or on the order's pay page.
     */
    public void pay(final WeltaNiaPay pay) {
        // BRHashMap.put returns the map, which lets the fields chain; product fields go in first,
        // then roleFields adds the role fields to the same map.
        BRHashMap fields = new BRHashMap("productId", pay.getProductId()).put("productName", pay.getProductName())
                .put("productDesc", pay.getProductDesc()).put("productCount", pay.getProductCount())
                .put("productPrice", pay.getProductPrice()).put("currencyName", pay.getCurrencyName())
                .put("exchangeRate", pay.getExchangeRate()).put("extInfo", pay.getExtInfo());
        // The order-creation string handed to BRHttpListener is read from resources, which needs
        // the application set by onAppCreate.
        BRUtils.httpPost(AppConfig.buildSdkUrl("/order/create"), roleFields(fields, pay),
                new BRHttpListener(application.getString(R.string.weltania_order_create)) {
                    @Override
                    protected void onSuccess(Response response) throws Throwable {
                        ApiResponse apiResponse = checkSuccess(response);
                        BROrderResult order = BRJson.fromJson(apiResponse.getData().toString(), BROrderResult.class);
                        // A store order reaches the platform's onPayment with only the pay; any
                        // other order opens its payUrl in a PopupDialog.
                        if (order.isAppStorePay()) {
                            platform.onPayment(pay);
                            return;
                        }
                        PopupDialog payPage = new PopupDialog(order.getPayUrl()) {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                                // Any dismissal of the pay page reports a cancel state to the
                                // platform; no success state is sent from this path.
                                platform.onPayment(WeltaNiaState.ofCancel("cancel"), pay);
                            }
                        };
                        payPage.setTitleText(application.getString(R.string.weltania_payment_title));
                        payPage.showDialog();
                    }

                    @Override
                    protected void onFailure(Throwable e, String message) {
                        super.onFailure(e, message);
                        platform.onPayment(WeltaNiaState.ofError(message), pay);
                    }
                });
    }

    public void logout() {
        BRUtils.httpPost(AppConfig.buildUserUrl(SdkConstants.ApiPaths.logoutPath), null, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                checkSuccess(response);
                // Login state is cleared only after the server confirms, so a failed logout keeps
                // the stored login reply and the float ball as they were.
                AppConfig.getInstance().setLoginResult(null);
                getFloating().setShown(false);
                platform.onLogout(WeltaNiaState.ofSuccess("success"));
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                platform.onLogout(WeltaNiaState.ofError(message));
            }
        });
    }

    public void exit() {
        platform.onExit();
    }

    /**
     * The OAID reaches the listener on the main thread.
     */
    public void getOAID(final BROAIDListener listener) {
        // The callback's success flag is not consulted; the OAID is read from the supplier inside
        // the main-thread worker.
        MdidSdkCore.InitSdk25(application, true, (success, supplier) -> BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                listener.onFinished(supplier.getOAID());
            }
        }));
    }

    /**
     * Lifecycle listeners hear of the change and the ball is laid out again for the new screen.
     */
    public void onConfiguration(Configuration configuration) {
        LifecycleDispatcher.getInstance().onConfiguration(configuration);
        // The ball's shown state is recomputed from the current login reply, so it stays hidden
        // while the player is logged out or the reply has no float items.
        getFloating().setShown(AppConfig.isFloatingEnabled());
    }
}
