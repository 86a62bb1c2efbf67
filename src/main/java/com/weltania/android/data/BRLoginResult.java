/*
 * Models the login reply: user data, game data, floating menu items and notices, each exposed by a
 * getter. The four fields start as an empty UserData, an empty GameData and two immutable empty
 * lists, so they are non-null before any values are filled in. Boolean checks such as
 * isIdentifyShown and isTrumpetEnabled read raw string codes straight from UserData's private
 * fields.
 */
package com.weltania.android.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltania.android.utils.BRUtils;

import java.util.Collections;
import java.util.List;

public class BRLoginResult {
    @Keep
    private UserData userData = new UserData();

    @Keep
    private GameData gameData = new GameData();
    /**
     * Collections.emptyList is immutable, so adding to this default list throws
     * UnsupportedOperationException; assign a new list instead.
     */
    @Keep
    private List<FloatItem> floatItemData = Collections.emptyList();
    @Keep
    private List<Notice> noticeData = Collections.emptyList();

    public static @Keep
    class UserData {
        @Keep
        private String userId;
        @Keep
        private String account;
        @Keep
        private String userToken;
        @Keep
        private String gameToken;
        @Keep
        private String isShowPhone;
        @Keep
        private String isShowIdentify;
        @Keep
        private String closeTrumpet;
        /**
         * This is the only UserData field with a setter, so code can replace it on an existing
         * UserData.
         */
        @Keep
        private Trumpet trumpetData;



        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getGameToken() {
            return gameToken;
        }

        public Trumpet getTrumpetData() {
            return trumpetData;
        }

        public void setTrumpetData(Trumpet trumpetData) {
            this.trumpetData = trumpetData;
        }

        /**
         * trumpetData is left out of this text, so logged UserData never shows it.
         */
        @Override
        public String toString() {
            return "UserData{" +
                    "account='" + account + '\'' +
                    ", userToken='" + userToken + '\'' +
                    ", userId='" + userId + '\'' +
                    ", gameToken='" + gameToken + '\'' +
                    ", isShowPhone='" + isShowPhone + '\'' +
                    ", isShowIdentify='" + isShowIdentify + '\'' +
                    ", closeTrumpet='" + closeTrumpet + '\'' +
                    '}';
        }
    }

    public static @Keep
    class GameData {
        @Keep
        private String gameName;

        public String getGameName() {
            return gameName;
        }

        @Override
        public String toString() {
            return "GameData{" +
                    "gameName='" + gameName + '\'' +
                    '}';
        }
    }

    public static @Keep
    class FloatItem {
        @Keep
        private String name;
        @Keep
        private String iconA;
        @Keep
        private String iconB;
        @Keep
        private String url;

        public String getName() {
            return name;
        }

        /**
         * Maps iconA to the primary icon and iconB to the secondary one.
         */
        public String getPrimaryIcon() {
            return iconA;
        }

        public String getSecondaryIcon() {
            return iconB;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "FloatItem{" +
                    "name='" + name + '\'' +
                    ", iconA='" + iconA + '\'' +
                    ", iconB='" + iconB + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static @Keep
    class Notice {
        @Keep
        private String id;
        @Keep
        private String title;
        @Keep
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Notice{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public UserData getUserData() {
        return userData;
    }

    public GameData getGameData() {
        return gameData;
    }

    public List<FloatItem> getFloatItemData() {
        return floatItemData;
    }

    public List<Notice> getNoticeData() {
        return noticeData;
    }

    /**
     * True for isShowIdentify "1" or "2", while isIdentifyRequired accepts only "1". So "2" means
     * shown but not required, and null or any other value means neither.
     */
    public boolean isIdentifyShown() {
        return BRUtils.isNotEmpty(userData)
                && (TextUtils.equals(userData.isShowIdentify, "1")
                || TextUtils.equals(userData.isShowIdentify, "2"));
    }

    public boolean isIdentifyRequired() {
        return BRUtils.isNotEmpty(userData)
                && TextUtils.equals(userData.isShowIdentify, "1");
    }

    /**
     * Only isShowPhone "1" gives true; null or any other value gives false.
     */
    public boolean isPhoneShown() {
        return BRUtils.isNotEmpty(userData)
                && TextUtils.equals(userData.isShowPhone, "1");
    }

    /**
     * True when userData exists and either closeTrumpet is not "1" or trumpetData is empty. For
     * example, closeTrumpet "1" with trumpetData set gives false, but closeTrumpet "1" with no
     * trumpetData gives true, and a null closeTrumpet gives true.
     */
    public boolean isTrumpetEnabled(){
        return BRUtils.isNotEmpty(userData)&&(!TextUtils.equals(userData.closeTrumpet,"1")||BRUtils.isEmpty(userData.trumpetData));
    }

    @Override
    public String toString() {
        return "BRLoginResult{" +
                "userData=" + userData +
                ", gameData=" + gameData +
                ", floatItemData=" + floatItemData +
                ", noticeData=" + noticeData +
                '}';
    }
}
