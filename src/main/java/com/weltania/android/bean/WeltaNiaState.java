/*
 * Immutable result of an SDK operation: one of three codes plus a message. Instances come only
 * from the three static factories, so the code is always success, cancel or error, and exactly one
 * of isSuccess, isCancel and isError is true; the message is stored as passed and may be null.
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

/**
 * 实体：状态
 */
@Keep
public class WeltaNiaState {

    private final Code code;
    private final String msg;

    @Keep
    public enum Code {
        /** 成功 */
        success,
        /** 取消 */
        cancel,
        /** 错误 */
        error
    }

    public static WeltaNiaState ofSuccess(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState ofCancel(String msg) {
        return new WeltaNiaState(Code.cancel, msg);
    }

    public static WeltaNiaState ofError(String msg) {
        return new WeltaNiaState(Code.error, msg);
    }

    /**
     * Private, so a caller cannot pass a null code; every instance is made through a factory.
     */
    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Keep
    public Code getCode() {
        return code;
    }

    @Keep
    public String getMsg() {
        return msg;
    }

    @Keep
    public boolean isSuccess() {
        return getCode() == Code.success;
    }

    @Keep
    public boolean isCancel() {
        return getCode() == Code.cancel;
    }

    @Keep
    public boolean isError() {
        return getCode() == Code.error;
    }

    @Override
    public String toString() {
        return "WeltaNiaState{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
