/*
 * Holds an ID check reply whose isAdult string becomes a boolean: only "1" gives true, so null or
 * "0" give false.
 */
package com.weltania.android.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

public class IdCheckResult {
    @Keep
    private String isAdult;
    public boolean isAdult(){
        return TextUtils.equals(isAdult, "1");
    }

    @Override
    public String toString() {
        return "BRIDResult{" +
                "isAdult='" + isAdult + '\'' +
                '}';
    }
}
