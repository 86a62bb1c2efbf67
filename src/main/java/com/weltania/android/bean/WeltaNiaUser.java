/*
 * Read-only user identity: openId, returned by getUid, and a token. The class itself never assigns
 * either field, so both read null unless set from outside its methods.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 实体：用户
 */
@Keep
public class WeltaNiaUser {

    /** 用户的唯一标识ID */
    @Keep
    private String openId;
    /** 用户的校验token */
    @Keep
    private String token;

    @Keep
    public String getUid() {
        return openId;
    }

    @Keep
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "WeltaNiaUser{" +
                "openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
