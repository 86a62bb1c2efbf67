/*
 * Carries one purchase request (product, price, count, currency name, pass-through text and
 * exchange rate) on top of every role field it inherits from WeltaNiaRole. Each setter stores its
 * argument unchecked and returns the same object, so a caller can build a request in one chain and
 * hand it over, as WeltaNiaApi.onPay does after logging it as JSON. All values, price and count
 * included, are kept as strings, so any parsing or range check happens wherever they are read.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 实体：支付
 */
@Keep
public class WeltaNiaPay extends WeltaNiaRole {

    /**
     * Starts as an empty string rather than null, so a request that never sets it still carries a
     * value.
     */
    @Keep
    /** 透传字段 */
    private String extInfo = "";
    @Keep
    /** 产品ID*/
    private String productId;
    @Keep
    /** 产品名字*/
    private String productName;
    @Keep
    /** 产品描述*/
    private String productDesc = "无";
    /**
     * Defaults to "1", so a request that never calls setProductCount means a single item; as text,
     * "2" and "02" stay two different values here.
     */
    @Keep
    /** 购买数量*/
    private String productCount = "1";
    /**
     * Has no default and stays null until setProductPrice is called; nothing in this class checks
     * that it was set or that it holds a number.
     */
    @Keep
    /** 产品价格*/
    private String productPrice;
    @Keep
    /** 游戏币名称*/
    private String currencyName = "金币";
    @Keep
    /** 订单号*/
    private String orderNum;
    /**
     * No default, so getExchangeRate returns null until setExchangeRate is called.
     */
    @Keep
    /** 自定义兑换比例*/
    private String exchangeRate;

    @Keep
    public String getOrderNum() {
        return orderNum;
    }

    @Keep
    public String getExtInfo() {
        return extInfo;
    }

    @Keep
    public WeltaNiaPay setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    @Keep
    public String getProductId() {
        return productId;
    }

    @Keep
    public WeltaNiaPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    @Keep
    public String getProductName() {
        return productName;
    }

    @Keep
    public WeltaNiaPay setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    @Keep
    public String getProductDesc() {
        return productDesc;
    }

    @Keep
    public WeltaNiaPay setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    @Keep
    public String getProductCount() {
        return productCount;
    }

    @Keep
    public WeltaNiaPay setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    @Keep
    public String getProductPrice() {
        return productPrice;
    }

    @Keep
    public WeltaNiaPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    @Keep
    public String getCurrencyName() {
        return currencyName;
    }

    @Keep
    public WeltaNiaPay setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    @Keep
    public String getExchangeRate() {
        return exchangeRate;
    }

    @Keep
    public WeltaNiaPay setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    /**
     * These overrides narrow the return type to WeltaNiaPay so a chain started on a pay object keeps
     * its pay setters. The cast cannot fail because the parent setter returns this. A setter added
     * to WeltaNiaRole needs a matching override here, or chains fall back to the role type.
     */
    @Override
    @Keep
    public WeltaNiaPay setRoleId(String roleId) {
        // Example: new WeltaNiaPay().setRoleId("7").setProductId("p1") compiles only because this
        // override returns WeltaNiaPay; with the parent's return type, setProductId would not
        // exist on the result.
        return (WeltaNiaPay) super.setRoleId(roleId);
    }

    @Override
    @Keep
    public WeltaNiaPay setRoleName(String roleName) {
        return (WeltaNiaPay) super.setRoleName(roleName);
    }

    @Override
    @Keep
    public WeltaNiaPay setRoleLevel(String roleLevel) {
        return (WeltaNiaPay) super.setRoleLevel(roleLevel);
    }

    @Override
    @Keep
    public WeltaNiaPay setServerId(String serverId) {
        return (WeltaNiaPay) super.setServerId(serverId);
    }

    @Override
    @Keep
    public WeltaNiaPay setServerName(String serverName) {
        return (WeltaNiaPay) super.setServerName(serverName);
    }

    @Override
    @Keep
    public WeltaNiaPay setBalance(String balance) {
        return (WeltaNiaPay) super.setBalance(balance);
    }

    @Override
    @Keep
    public WeltaNiaPay setCreateTime(String createTime) {
        return (WeltaNiaPay) super.setCreateTime(createTime);
    }

    @Override
    @Keep
    public WeltaNiaPay setPartyId(String partyId) {
        return (WeltaNiaPay) super.setPartyId(partyId);
    }

    @Override
    @Keep
    public WeltaNiaPay setPartyName(String partyName) {
        return (WeltaNiaPay) super.setPartyName(partyName);
    }

    @Override
    @Keep
    public WeltaNiaPay setVipLevel(String vipLevel) {
        return (WeltaNiaPay) super.setVipLevel(vipLevel);
    }

    @Override
    @Keep
    public WeltaNiaPay setRolePower(String rolePower) {
        return (WeltaNiaPay) super.setRolePower(rolePower);
    }

    @Override
    @Keep
    public WeltaNiaPay setRoleEvent(Event roleEvent) {
        return (WeltaNiaPay) super.setRoleEvent(roleEvent);
    }

    @Override
    @Keep
    public WeltaNiaPay setReincarnation(String reincarnation) {
        return (WeltaNiaPay) super.setReincarnation(reincarnation);
    }

    @Override
    @Keep
    public WeltaNiaPay setProfession(String profession) {
        return (WeltaNiaPay) super.setProfession(profession);
    }

    @Override
    @Keep
    public WeltaNiaPay setGender(Gender gender) {
        // The enum is stored as given, so null replaces the Gender.unknown default set in
        // WeltaNiaRole.
        return (WeltaNiaPay) super.setGender(gender);
    }
}
