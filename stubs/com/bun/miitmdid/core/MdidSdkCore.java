/*
 * Stand-in for the MSA SDK (com.bun.miitmdid), which no package registry serves. This device has no
 * MSA service, so every lookup answers "device not supported" and no listener is called.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkCore {

    /** The MSA code for a device that it does not support. */
    public static final int deviceNoSupport = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return deviceNoSupport;
    }
}
