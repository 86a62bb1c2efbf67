/*
 * Holds an order reply: pay model, order number, amount string and two nested pay blocks. The pay
 * model code and the main pay URL are exposed through methods. orderNum, orderMoneyFen and
 * appstorePayData have no getters and appear only in toString.
 */
package com.weltania.android.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weltania.android.utils.BRUtils;

public class BROrderResult {
    @Keep
    private String payModel;
    @Keep
    private String orderNum;
    @Keep
    private String orderMoneyFen;
    @Keep
    private MainPay mainPayData;
    @Keep
    private IOSPay appstorePayData;

    /**
     * Only payModel "2" counts; null or any other code gives false.
     */
    public boolean isAppStorePay() {
        return TextUtils.equals(payModel, "2");
    }

    /**
     * Returns mainPayData.payUrl as stored when mainPayData passes BRUtils.isNotEmpty, otherwise
     * an empty string.
     */
    public String getPayUrl() {
        return BRUtils.isNotEmpty(mainPayData)
                ? mainPayData.payUrl
                : "";
    }

    @Keep
    public static class MainPay {
        @Keep private String payUrl;

        @Override
        public String toString() {
            return "MainPay{" +
                    "payUrl='" + payUrl + '\'' +
                    '}';
        }
    }

    @Keep
    public static class IOSPay {
        @Keep private String appstoreId;
        @Keep private String productName;

        @Override
        public String toString() {
            return "IOSPay{" +
                    "appstoreId='" + appstoreId + '\'' +
                    ", productName='" + productName + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "BROrderResult{" +
                "payModel='" + payModel + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", orderMoneyFen='" + orderMoneyFen + '\'' +
                ", mainPayData=" + mainPayData +
                ", appStorePayData=" + appstorePayData +
                '}';
    }
}
