/*
 * Stand-in for the OAID library's device identifiers, which no package registry serves under this
 * name: the Android id from Settings.Secure, the Widevine id from MediaDrm, the IMEI where the app
 * may read it, and a pseudo id made from Build fields.
 */
package com.syterex.github.gzuliyujiang.oaid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdentifier {

    private static final UUID widevine = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private DeviceIdentifier() {
    }

    /**
     * Nothing to prepare: this device has no vendor OAID service.
     */
    public static void register(Application app) {
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Throwable th) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getWidevineID() {
        try {
            MediaDrm drm = new MediaDrm(widevine);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            drm.close();
            return String.format("%0" + id.length * 2 + "x", new BigInteger(1, id));
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * The same id for the same device build.
     */
    public static String getPseudoID() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
