package com.weltania.android.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.data.BRInitResult;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.IdCheckResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRUtils;

import org.json.JSONObject;

/**
 * The SDK's state: keys and channel, the channel file's parameters, and what the server answered
 * to init, login, identification and the role upload.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    private String appKey;
    private String appSecret;
    private String sdkCode;
    private String channel;
    private JSONObject channelParams = new JSONObject();
    private BRInitResult initResult;
    private BRLoginResult loginResult;
    private IdCheckResult identifyResult;
    private WeltaNiaRole roleInfo;

    private AppConfig() {
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    void setChannelParams(JSONObject channelParams) {
        this.channelParams = channelParams;
    }

    public void setInitData(JSONObject data) {
        initResult = read(data, BRInitResult.class);
    }

    public void setLoginResult(JSONObject data) {
        loginResult = read(data, BRLoginResult.class);
    }

    public void setIdentifyData(JSONObject data) {
        identifyResult = read(data, IdCheckResult.class);
    }

    public void setRoleInfo(WeltaNiaRole roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Clears what init, login and the role upload left; keys and channel stay.
     */
    public void reset() {
        initResult = null;
        loginResult = null;
        identifyResult = null;
        roleInfo = null;
    }

    private static <T> T read(JSONObject data, Class<T> type) {
        return data == null ? null : BRJson.fromJson(data.toString(), type);
    }

    public static String getAppKey() {
        return instance.appKey;
    }

    public static String getAppSecret() {
        return instance.appSecret;
    }

    public static String getSdkCode() {
        return instance.sdkCode;
    }

    public static String getChannelId() {
        return instance.channel;
    }

    /**
     * The app key that a platform for this channel is made with.
     */
    public static String getChannelName() {
        return instance.appKey;
    }

    public static BRInitResult getSdkConfig() {
        return instance.initResult;
    }

    public static BRLoginResult getLoginResult() {
        return instance.loginResult;
    }

    public static IdCheckResult getIdentifyResult() {
        return instance.identifyResult;
    }

    public static WeltaNiaRole getRoleInfo() {
        return instance.roleInfo;
    }

    /**
     * The float ball is for a logged-in player whose login reply has float items.
     */
    public static boolean isFloatingEnabled() {
        return BRUtils.isNotEmpty(instance.loginResult) && BRUtils.isNotEmpty(instance.loginResult.getFloatItemData());
    }

    /**
     * A value of the channel file, or defValue when the file lacks it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defValue) {
        Object value = instance.channelParams.opt(key);
        return value == null ? defValue : (T) value;
    }

    public static String getSdkUrl(String path) {
        return WeltaNiaConfig.sdkHost + path;
    }

    public static String buildSdkUrl(String path) {
        return getSdkUrl(path);
    }

    public static String getRedirectUrl(String path) {
        return getSdkUrl(path);
    }

    public static String buildUserUrl(String path) {
        return (BRUtils.isEmpty(WeltaNiaConfig.userApi) ? WeltaNiaConfig.sdkHost : WeltaNiaConfig.userApi) + path;
    }

    /**
     * The app's debuggable flag; false before set up.
     */
    public static boolean isDebug() {
        Application application = SdkCore.getApplication();
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getLogTag() {
        return SdkConstants.brandName + "-" + SdkConstants.versionName;
    }

    /**
     * The SDK's texts follow the system font size as it is.
     */
    public static float getFontScale() {
        return 1F;
    }

    public static String getPreferencesKey(String name) {
        return SdkConstants.brandName + "." + name;
    }
}
