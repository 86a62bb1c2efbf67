package com.weltania.android.data;

import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaUser;

/**
 * Adds remark and trumpetToken to WeltaNiaUser; trumpetToken has no setter, and toString appends the
 * superclass string.
 */
public class Trumpet extends WeltaNiaUser {
    @Keep
    private String remark;
    @Keep
    private String trumpetToken;



    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
    public String getTrumpetToken() {
        return trumpetToken;
    }

    @Override
    public String toString() {
        return "BRTrumpet{" +
                "remark='" + remark + '\'' +
                ", trumpetToken='" + trumpetToken + '\'' +
                "} "+super.toString();
    }
}
