package com.weltania.android.utils;

/**
 * Account data kept on the device.
 */
public final class AccountRequest {

    private static final String passwordKey = "password.";

    private AccountRequest() {
    }

    /**
     * Keeps the account's password, already encrypted by the caller.
     */
    public static void savePassword(String account, String password) {
        BRShared.put(passwordKey + account, password);
    }
}
