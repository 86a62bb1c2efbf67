/*
 * Stores the SDK's local settings in one private SharedPreferences file through a single shared
 * instance. The named accessors read with fixed defaults: an empty string, false, 0 or an empty
 * set. Every write goes through the static put, which picks the editor method from the value's
 * runtime type and commits with apply(), so the disk write happens asynchronously. The generic
 * static get overloads give other code the same file under its own keys.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltania.android.core.AppConfig;
import com.weltania.android.core.SdkCore;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 本地数据存取
 */
@Keep
public class BRShared {

    private final SharedPreferences preferences;

    /**
     * Created when the class is first loaded, so SdkCore must already return a context by the
     * first use of this class.
     */
    private static BRShared instance = new BRShared();

    @Keep
    public static BRShared getInstance() {
        return instance;
    }

    private BRShared() {
        // The file name is the MD5 of the preferences key; a different key opens a different file
        // without the stored values.
        preferences = SdkCore.getContext().getSharedPreferences(BRUtils.getLongMd5(AppConfig.getPreferencesKey("")), Context.MODE_PRIVATE);
    }

    /**
     * These strings are the stored key names, so renaming one makes values already saved under the
     * old name unreachable.
     */
    private interface Keys {
        String TOKEN = "token";
        String PROTOCOL = "protocol";
        String DEVICE_ID = "device.id";
        String BIND_PHONE = "bind.phone";
        String PHONE_CODE_UTC = "phone.code.utc";
        String SHOWN_NOTICES = "shown.notices";
    }

    public void setToken(String token) {
        BRShared.put(Keys.TOKEN, token);
    }

    public String getToken() {
        return preferences.getString(Keys.TOKEN, "");
    }

    /**
     * Reading also records the current time, so a second call on the same day returns false. On
     * the first call ever, the stored 0 formats as the epoch day, which differs from today, so the
     * result is true.
     */
    public boolean isBindPhoneChangedToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String lastDayStr = sdf.format(preferences.getLong(Keys.BIND_PHONE, 0L));

        BRShared.put(Keys.BIND_PHONE, System.currentTimeMillis());

        String todayStr = sdf.format(System.currentTimeMillis());

        return !TextUtils.equals(todayStr, lastDayStr);
    }

    /**
     * Stored in seconds, not milliseconds: at 1000 s now the expiry becomes 1060. Readers must
     * compare it with seconds.
     */
    public void setPhoneCodeExpiry() {
        BRShared.put(Keys.PHONE_CODE_UTC, System.currentTimeMillis() / 1000 + 60);
    }

    public long getPhoneCodeExpiry() {
        return preferences.getLong(Keys.PHONE_CODE_UTC, 0L);
    }

    public void setDeviceId(String deviceId) {
        BRShared.put(Keys.DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return preferences.getString(Keys.DEVICE_ID, "");
    }

    public boolean getProtocol() {
        return preferences.getBoolean(Keys.PROTOCOL, false);
    }

    public void setProtocol(boolean protocol) {
        BRShared.put(Keys.PROTOCOL, protocol);
    }

    public Set<String> getShownNotices() {
        return preferences.getStringSet(Keys.SHOWN_NOTICES, new HashSet<String>());
    }

    /**
     * Copies the set first because Android requires that a set returned by getStringSet is not
     * modified.
     */
    public void addShownNotice(String msgId) {
        Set<String> notices = new HashSet<>(getShownNotices());

        notices.add(msgId);

        BRShared.put(Keys.SHOWN_NOTICES, notices);
    }

    /**
     * A value of any other type, such as Double, or a null value, matches no branch and is ignored
     * without error. Each stored value gets its own editor and apply() call.
     */
    @Keep
    public static void put(String key, Object value) {
        if (value instanceof String) {
            getInstance().preferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            getInstance().preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            getInstance().preferences.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            getInstance().preferences.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof Integer) {
            getInstance().preferences.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Set) {
            getInstance().preferences.edit().putStringSet(key, (Set<String>) value).apply();
        }
    }

    /**
     * The overload is chosen by the default's static type. If the key holds a value of another
     * type, SharedPreferences throws ClassCastException.
     */
    @Keep
    public static Set<String> get(String key, Set<String> defaultValue) {
        return getInstance().preferences.getStringSet(key, defaultValue);
    }

    @Keep
    public static String get(String key, String defaultValue) {
        return getInstance().preferences.getString(key, defaultValue);
    }

    @Keep
    public static boolean get(String key, boolean defaultValue) {
        return getInstance().preferences.getBoolean(key, defaultValue);
    }

    @Keep
    public static float get(String key, float defaultValue) {
        return getInstance().preferences.getFloat(key, defaultValue);
    }

    @Keep
    public static long get(String key, long defaultValue) {
        return getInstance().preferences.getLong(key, defaultValue);
    }

    @Keep
    public static int get(String key, int defaultValue) {
        return getInstance().preferences.getInt(key, defaultValue);
    }
}
