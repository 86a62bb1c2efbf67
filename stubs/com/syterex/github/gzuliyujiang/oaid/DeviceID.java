/*
 * Stand-in for the OAID library's vendor lookup, which no package registry serves under this name.
 * This device has no vendor OAID service: it is not supported and a lookup fails.
 */
package com.syterex.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("No OAID service on this device"));
    }
}
