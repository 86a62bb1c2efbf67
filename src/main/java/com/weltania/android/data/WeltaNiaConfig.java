/*
 * Holds process-wide mutable statics whose strings start empty; because they are not final, any
 * code can overwrite them at runtime.
 */
package com.weltania.android.data;

import android.support.annotation.Keep;

@Keep
public class WeltaNiaConfig {
    @Keep
    public static int walleChannel = 0x12345678;
    @Keep
    public static String userPhone = "";
    @Keep
    public static String userApi = "";
    @Keep
    public static String payPhone= "";
    @Keep
    public static String sdkHost= "";

}
