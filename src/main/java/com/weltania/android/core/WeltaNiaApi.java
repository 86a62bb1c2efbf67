/*
 * Single public entry point that forwards each IBRSdkApi call, after a debug log line, to SdkCore,
 * AppConfig or LifecycleDispatcher. The key and secret must reach AppConfig before SdkCore.init
 * runs, and the first onLogin is flagged so SdkCore can tell it apart from later logins.
 * Permission and activity results go through LifecycleDispatcher to its listeners, while
 * configuration changes go to SdkCore.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;

import java.util.Arrays;

/**
 * 对外接口的实现
 */
@Keep
public class WeltaNiaApi implements IBRSdkApi {

    @Keep
    /** 对外开放的实例 */
    public static IBRSdkApi getInstance() {
        return Instance.INSTANCE.instance;
    }

    /** 单例实例 */
    enum Instance {
        INSTANCE;

        /**
         * Created during enum class initialization, which the JVM runs once under its own lock, so
         * concurrent first calls to getInstance still share one object.
         */
        WeltaNiaApi instance = new WeltaNiaApi();
    }

    private WeltaNiaApi() {
    }

    @Override
    @Keep
    public void onAppCreate(Application application) {
        BRLogger.d("");
        SdkCore.onAppCreate(application);
    }

    @Override
    @Keep
    public void setEventListener(BREventListener listener) {
        BRLogger.d("");
        SdkCore.addEventListener(listener);
    }

    @Override
    @Keep
    public void removeListener(BREventListener listener) {
        BRLogger.d("");
        SdkCore.removeEventListener(listener);
    }

    @Override
    @Keep // 显示隐私政策信息
    public void showProtocol() {
        BRLogger.d("");
        SdkCore.getInstance().showProtocol();
    }

    @Override
    @Keep
    public void onInit(String appKey, String appSecret) {
        BRLogger.d("%s %s", appKey, appSecret);
        // Both values are stored before onInit() so they are already in AppConfig when
        // SdkCore.init runs.
        AppConfig.getInstance().setAppKey(appKey);
        AppConfig.getInstance().setAppSecret(appSecret);
        onInit();
    }

    @Override
    @Keep
    public void onInit() {
        BRLogger.d("");
        SdkCore.getInstance().init();
    }

    @Override
    @Keep
    public void onLogin() {
        BRLogger.d("");
        // Passes true on the first call on this instance and false afterwards; the flag is cleared
        // only after login returns, so if login throws, the next call is still treated as the
        // first.
        SdkCore.getInstance().login(firstLogin);
        firstLogin = false;
    }

    private boolean firstLogin = true;

    @Override
    @Keep
    public void onUpRole(WeltaNiaRole weltaNiaRole) {
        // The role is serialized to JSON only for the log line; the same object is passed on.
        BRLogger.d("%s", BRJson.toJson(weltaNiaRole));
        SdkCore.getInstance().upRole(weltaNiaRole);
    }

    @Override
    @Keep
    public void onPay(WeltaNiaPay weltaNiaPay) {
        BRLogger.d("%s", BRJson.toJson(weltaNiaPay));
        SdkCore.getInstance().pay(weltaNiaPay);
    }

    @Override
    @Keep
    public void onLogout() {
        BRLogger.d("");
        SdkCore.getInstance().logout();
    }

    @Override
    @Keep
    public void onExit() {
        BRLogger.d("");
        SdkCore.getInstance().exit();
    }

    @Override
    @Keep
    public void getOAID(BROAIDListener listener) {
        BRLogger.d("");
        SdkCore.getInstance().getOAID(listener);
    }

    @Override
    @Keep
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("%d %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        LifecycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @Keep
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("%d %d %s", requestCode, resultCode, data);
        LifecycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Keep
    public void onConfiguration(Configuration configuration) {
        BRLogger.d("");
        // Unlike the two result callbacks above, this goes to SdkCore, not straight to
        // LifecycleDispatcher's listeners.
        SdkCore.getInstance().onConfiguration(configuration);
    }

    /**
     * 获取核心
     */
    @Keep
    SdkCore getSdkCore() {
        return SdkCore.getInstance();
    }
}
