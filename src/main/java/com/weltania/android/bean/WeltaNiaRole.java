/*
 * Holds a game character's profile (ids, names, levels, balance, power, guild, profession, gender,
 * creation time) plus the event being reported, as passed to WeltaNiaApi.onUpRole and inherited by
 * WeltaNiaPay. Each text field starts at "0" or "无", and the two enum fields start at
 * Gender.unknown and Event.levelUp, so a fresh object has no null field until a setter is given
 * null. Setters return this for chaining, and WeltaNiaPay overrides each one to keep its own type
 * in the chain. The nested enums map each constant to a fixed integer through value(), separate
 * from its ordinal.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 实体：角色
 */
@Keep
public class WeltaNiaRole {

    /** 角色ID */
    @Keep
    private String roleId = "0";
    /** 角色名称 */
    @Keep
    private String roleName = "无";
    /** 角色等级 */
    @Keep
    private String roleLevel = "0";
    /** VIP等级 */
    @Keep
    private String vipLevel = "0";
    /** 所在区服ID */
    @Keep
    private String serverId = "0";
    /** 区服名称 */
    @Keep
    private String serverName = "无";
    /** 角色余额 */
    @Keep
    private String balance = "0";
    /** 战力 */
    @Keep
    private String rolePower = "0";
    /** 帮派或者公会ID */
    @Keep
    private String partyId = "0";
    /** 帮派或者公会名称 */
    @Keep
    private String partyName = "无";
    /** 游戏转生或轮回 */
    @Keep
    private String reincarnation = "0";
    /** 角色职业 */
    @Keep
    private String profession = "无";
    /** 角色性别 */
    @Keep
    private Gender gender = Gender.unknown;
    /** 角色创建时间 */
    @Keep
    private String createTime = "0";
    /** 游戏角色行为 */
    @Keep
    private Event roleEvent = Event.levelUp;

    @Keep
    public String getRoleId() {
        return roleId;
    }

    /**
     * Stores the value without checking it; numeric-looking fields such as this one, level and
     * balance are strings, so "007" and "7" are kept exactly as given.
     */
    @Keep
    public WeltaNiaRole setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    @Keep
    public String getRoleName() {
        return roleName;
    }

    @Keep
    public WeltaNiaRole setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    @Keep
    public String getRoleLevel() {
        return roleLevel;
    }

    @Keep
    public WeltaNiaRole setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    @Keep
    public String getServerId() {
        return serverId;
    }

    @Keep
    public WeltaNiaRole setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    @Keep
    public String getServerName() {
        return serverName;
    }

    public WeltaNiaRole setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    @Keep
    public String getBalance() {
        return balance;
    }

    @Keep
    public WeltaNiaRole setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    @Keep
    public String getCreateTime() {
        return createTime;
    }

    @Keep
    public WeltaNiaRole setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    @Keep
    public String getPartyId() {
        return partyId;
    }

    @Keep
    public WeltaNiaRole setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    @Keep
    public String getPartyName() {
        return partyName;
    }

    @Keep
    public WeltaNiaRole setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    @Keep
    public String getVipLevel() {
        return vipLevel;
    }

    @Keep
    public WeltaNiaRole setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    @Keep
    public String getRolePower() {
        return rolePower;
    }

    @Keep
    public WeltaNiaRole setRolePower(String rolePower) {
        this.rolePower = rolePower;
        return this;
    }

    @Keep
    public Event getRoleEvent() {
        return roleEvent;
    }

    @Keep
    public WeltaNiaRole setRoleEvent(Event roleEvent) {
        // A report that never calls this still carries Event.levelUp, not Event.unknown, because
        // of the field default.
        this.roleEvent = roleEvent;
        return this;
    }

    @Keep
    public String getReincarnation() {
        return reincarnation;
    }

    @Keep
    public WeltaNiaRole setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
        return this;
    }

    @Keep
    public String getProfession() {
        return profession;
    }

    @Keep
    public WeltaNiaRole setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    @Keep
    public Gender getGender() {
        return gender;
    }

    /**
     * Accepts null, which replaces Gender.unknown and then prints as gender='null' in toString.
     */
    @Keep
    public WeltaNiaRole setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    /**
     * Codes run 0 to 2 in declaration order, so value() and ordinal() agree here, but not for
     * Event.
     */
    @Keep
    public enum Gender {
        /** 未知 */
        unknown(0),
        /** 男 */
        male(1),
        /** 女 */
        female(2);

        Gender(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Package-visible and set by the constructor; value() is the public way to read it.
         */
        int value;
    }

    /**
     * Codes start at 1, so value() is one more than ordinal(): online has ordinal 1 but value 2,
     * and other has ordinal 6 but value 7. Code that needs the numbers listed here must use
     * value(), not ordinal().
     */
    @Keep
    public enum Event {
        /** 未知 */
        unknown(1),
        /** 上线，进入游戏 */
        online(2),
        /** 创建角色 */
        create(3),
        /** 升级 */
        levelUp(4),
        /** 加入帮派或工会 */
        toParty(5),
        /** 下线，退出游戏 */
        offline(6),
        /** 其他事件 */
        other(7);

        Event(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        int value;
    }

    /**
     * Prints each string field and gender in single quotes, but roleEvent unquoted; a fresh object
     * shows gender='unknown' and roleEvent=levelUp. The enums' integer codes do not appear.
     */
    @Override
    public String toString() {
        return "WeltaNiaRole{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", balance='" + balance + '\'' +
                ", rolePower='" + rolePower + '\'' +
                ", partyId='" + partyId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", reincarnation='" + reincarnation + '\'' +
                ", profession='" + profession + '\'' +
                ", gender='" + gender + '\'' +
                ", createTime='" + createTime + '\'' +
                ", roleEvent=" + roleEvent +
                '}';
    }
}
