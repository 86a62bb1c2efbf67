/*
 * Holds the init reply's settings behind getters, turning string flags into booleans by comparing
 * them to fixed codes. The nested UpGame carries an isUp code and a dUrl. isUp, canDownload and
 * getDownloadUrl check it with BRUtils.isNotEmpty before reading its fields.
 */
package com.weltania.android.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltania.android.utils.BRUtils;

public class BRInitResult {
    @Keep private String gameId;
    @Keep private String channelId;
    @Keep private String loginMode;
    @Keep private String sdkTitle;
    @Keep private String fcmUrl;
    @Keep private String ysUrl;
    @Keep private String xyUrl;
    @Keep private String getPwdUrl;
    @Keep private UpGame upGame;
    @Keep private String authBox;

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Only the exact string "1" gives true; null, "0" or "true" give false, since TextUtils.equals
     * compares whole strings.
     */
    public boolean isLoginMode() {
        return TextUtils.equals(loginMode, "1");
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getFcmUrl() {
        return fcmUrl;
    }

    public String getYsUrl() {
        return ysUrl;
    }

    public String getXyUrl() {
        return xyUrl;
    }

    public String getPwdUrl() {
        return getPwdUrl;
    }

    public boolean isUp() {
        return BRUtils.isNotEmpty(upGame) && TextUtils.equals(upGame.isUp, "1");
    }

    /**
     * Needs three things: an UpGame, an isUp code other than "3", and a non-empty download URL.
     * For example, isUp "2" with dUrl set gives true, while isUp "3" gives false whatever dUrl
     * holds.
     */
    public boolean canDownload() {
        return BRUtils.isNotEmpty(upGame)
                && !TextUtils.equals(upGame.isUp, "3")
                && BRUtils.isNotEmpty(getDownloadUrl());
    }

    /**
     * Returns an empty string when there is no UpGame; otherwise it returns dUrl after
     * BRUtils.fmtNull.
     */
    public String getDownloadUrl() {
        return BRUtils.isNotEmpty(upGame)
                ? BRUtils.fmtNull(upGame.dUrl)
                : "";
    }

    public String getAuthBox(){
        return authBox;
    }

    /**
     * True when the reply names no channel.
     */
    public boolean isChannelInvalid() {
        return BRUtils.isEmpty(channelId);
    }

    /**
     * Only isUp and dUrl are held here. The outer class reads both directly, which Java allows
     * because an enclosing class can see the private members of its nested classes.
     */
    @Keep
    public static class UpGame {
        @Keep private String isUp;
        @Keep private String dUrl;

        @Override
        public String toString() {
            return "UpGame{" +
                    "isUp='" + isUp + '\'' +
                    ", dUrl='" + dUrl + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "BRInitResult{" +
                "gameId='" + gameId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", loginMode='" + loginMode + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", fcmUrl='" + fcmUrl + '\'' +
                ", ysUrl='" + ysUrl + '\'' +
                ", xyUrl='" + xyUrl + '\'' +
                ", getPwdUrl='" + getPwdUrl + '\'' +
                ", upGame=" + upGame +
                ", authBox=" + authBox +
                '}';
    }
}
