/*
 * Base for channel integrations. The constructor records the sdk code, app key and channel in
 * AppConfig. Protected static helpers give subclasses the current activity, the application,
 * lifecycle listeners, HTTP calls, main-thread posting and config lookups. The public on* methods
 * either start an operation, such as showing the protocol, login or exit dialog, or forward a
 * WeltaNiaState result to SdkCore's matching dispatch. Hooks such as showSplash, onRegister and
 * onPayment(pay) do nothing here and are left to subclasses.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.syterex.base64.Base64;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ExitDialog;
import com.weltania.android.ui.LoginPopup;
import com.weltania.android.ui.ProtocolDialog;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.util.Map;

import org.json.JSONObject;

public class WeltaNiaPlatform {

    @Keep
    enum ReqMode {
        /**
         * mode is the text sent as the "type" field by onReqRedirect.
         */
        postJson("postJson"), postForm("postForm"), get("get");

        String mode;

        ReqMode(String mode) {
            this.mode = mode;
        }
    }

    @Keep
    enum PiStatus {
        /**
         * code is the number sent as "piStatus", so success sends 1 and failure sends 3.
         */
        unknown(0), success(1), process(2), failure(3);

        int code;

        PiStatus(int code) {
            this.code = code;
        }
    }

    public WeltaNiaPlatform() {
        // Uses the main channel name with the app key "acme", which triggers the APK channel
        // lookup in setSdkCode.
        this(SdkConstants.channelMainName, "acme");
    }

    public WeltaNiaPlatform(String sdkCode, String appKey) {
        setSdkCode(sdkCode, appKey);
    }

    /**
     * Runs from the constructor, so a subclass override executes before the subclass's own fields
     * are initialised. The sdk code and key are stored as given, and only the channel may differ.
     * For example, the main name with no channel found leaves the channel as the main name, while
     * any other sdkCode becomes the channel unchanged.
     */
    @Keep
    protected void setSdkCode(String sdkCode, String appKey) {
        AppConfig.getInstance().setSdkCode(sdkCode);
        AppConfig.getInstance().setAppKey(appKey);
        // The main channel is replaced by the channel written into the APK, if any
        if (TextUtils.equals(sdkCode, SdkConstants.channelMainName)) {
            String channelCode = BRUtils.readWalleChannel(getContext(), WeltaNiaConfig.walleChannel);
            if (TextUtils.isEmpty(channelCode)) channelCode = sdkCode;
            sdkCode = channelCode;
        }
        AppConfig.getInstance().setChannel(sdkCode);
    }

    @Keep
    protected static Activity getActivity() {
        return LifecycleDispatcher.getCurrentActivity();
    }

    @Keep
    protected static Application getContext() {
        return SdkCore.getApplication();
    }

    @Keep
    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        LifecycleDispatcher.getInstance().addListener(listener);
    }

    @Keep
    protected void removeLifecycleListener(BRLifecycleListener listener) {
        LifecycleDispatcher.getInstance().removeListener(listener);
    }

    @Keep
    protected static void httpGet(String url, BRHashMap args, BRHttpListener listener) {
        BRUtils.httpGet(url, args, listener);
    }

    @Keep
    protected static void httpPost(String url, BRHashMap json, BRHttpListener listener) {
        BRUtils.httpPost(url, json, listener);
    }

    @Keep
    protected static void onSendIdentify(String orderId, String username, String cardNum,
                                         String identityScheme, WeltaNiaPlatform.PiStatus piStatus,
                                         final BRValueListener<Boolean> listener) {
        // orderId is sent as "platformOpenId". No loading dialog is shown. The listener gets true
        // once any HTTP response arrives, since the body is only logged and not checked. It gets
        // false on transport failure or if onSuccess throws.
        httpPost(AppConfig.getSdkUrl(SdkConstants.ApiPaths.gameSdkIdentifyPath), new BRHashMap("platformOpenId", orderId)
                .put("realName", username).put("identify", cardNum).put("pi", identityScheme)
                .put("piStatus", piStatus.code), new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                listener.onValue(true);
                BRLogger.d(response.body().string());
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                listener.onValue(false);
                BRLogger.w(e, message);
            }
        });
    }

    /**
     * Relays an arbitrary request through the redirect server. The target url, headers and data
     * are each Base64-encoded into fields, with an empty map sent as an empty string before
     * encoding.
     */
    @Keep
    protected static void onReqRedirect(String url, WeltaNiaPlatform.ReqMode mode,
                                        Map<String, String> headers, Map<String, String> data,
                                        final BRValueListener<String> successListener, final BRValueListener<String> failureListener) {
        String headersStr = BRUtils.isEmpty(headers) ? "" : new JSONObject(headers).toString();
        String dataStr = BRUtils.isEmpty(data) ? "" : new JSONObject(data).toString();
        httpPost(AppConfig.getRedirectUrl(SdkConstants.ApiPaths.handleRequestPath), new BRHashMap("url", Base64.encode(url))
                .put("headers", Base64.encode(headersStr)).put("data", Base64.encode(dataStr))
                .put("type", mode.mode), new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // A non-success reply, or a missing "urlResData" key, goes to failureListener with
                // its message instead.
                ApiResponse apiResponse = checkSuccess(response);
                String urlResData = Base64.decode(apiResponse.getData().getString("urlResData"));
                BRLogger.d(urlResData);
                successListener.onValue(urlResData);
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                failureListener.onValue(message);
                BRLogger.w(e, message);
            }
        });
    }

    @Keep
    protected static void mainThread(BRUtils.Worker worker) {
        BRUtils.mainThread(worker);
    }

    /**
     * The type of the result follows defValue, and AppConfig supplies the value.
     */
    @Keep
    protected <T> T getParams(String key, T defValue) {
        return AppConfig.getParam(key, defValue);
    }

    @Keep
    protected String getMetaData(String key, String defValue) {
        return BRUtils.getMetaData(SdkCore.getApplication(), key, defValue);
    }

    /**
     * Does nothing here, for subclasses to override.
     */
    @Keep
    public void showSplash() {
    }

    @Keep
    public void onProtocol() {
        // The user's choice comes back through onProtocolEnd.
        new ProtocolDialog().showDialog();
    }

    @Deprecated
    @Keep
    public void onProtocolEnd(WeltaNiaState state) {
        // The agreement flag is saved only for a success code, but the given state is dispatched
        // in every case.
        if (state.getCode() == WeltaNiaState.Code.success)
            BRShared.getInstance().setProtocol(true);
        SdkCore.getInstance().dispatchProtocolEnd(state);
    }

    @Keep
    public void onProtocolEnd(boolean agreed) {
        // Declining dispatches a cancel state and leaves any earlier saved agreement untouched.
        if (agreed) {
            BRShared.getInstance().setProtocol(true);
            SdkCore.getInstance().dispatchProtocolEnd(WeltaNiaState.ofSuccess(""));
        } else {
            SdkCore.getInstance().dispatchProtocolEnd(WeltaNiaState.ofCancel(""));
        }
    }

    @Keep
    public void onFloating(boolean enabled) {
        BRUIFloating.getInstance().setShown(enabled);
    }

    /**
     * This and the result hooks below forward straight to SdkCore's matching dispatch, and
     * WeltaNiaChannel reaches them through its report methods.
     */
    @Keep
    public void onInit(WeltaNiaState state) {
        SdkCore.getInstance().dispatchInit(state);
    }

    @Keep
    public void onRegister(BRLoginResult loginResult) {
    }

    @Keep
    public void onLogin(boolean isTourists) {
        // isTourists is passed on to the popup's factory unchanged.
        LoginPopup.newInstance(isTourists).showDialog();
    }

    @Keep
    public void onLogin(WeltaNiaState state, WeltaNiaUser user) {
        SdkCore.getInstance().dispatchLogin(state, user);
    }

    @Keep
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        SdkCore.getInstance().dispatchUpRole(state, role);
    }

    @Keep
    public void onPayment(WeltaNiaState state, final WeltaNiaPay pay) {
        SdkCore.getInstance().dispatchPay(state, pay);
    }

    /**
     * Does nothing here. Only onPayment(state, pay) dispatches a result.
     */
    @Keep
    public void onPayment(WeltaNiaPay pay) {
    }

    @Keep
    public void onLogout(WeltaNiaState state) {
        SdkCore.getInstance().dispatchLogout(state);
    }

    @Keep
    public void onExit() {
        // The exit outcome is reported separately through onExit(state).
        new ExitDialog().showDialog();
    }

    @Keep
    public void onExit(WeltaNiaState state) {
        SdkCore.getInstance().dispatchExit(state);
    }

}
