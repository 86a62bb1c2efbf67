/*
 * Wraps a server reply as a JSONObject and reads its code, msg and data keys; isSuccess and getMsg
 * log and fall back on a bad key, while getData throws.
 */
package com.weltania.android.data;

import com.weltania.android.utils.BRLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends JSONObject {

    private static final int SUCCESS_CODE = 1;

    public ApiResponse(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        try {
            // Success only when code equals 1; a missing or non-numeric code is logged and gives
            // false.
            return getInt("code") == SUCCESS_CODE;
        } catch (JSONException e) {
            BRLogger.e(e);
            return false;
        }
    }

    public String getMsg() {
        try {
            return getString("msg");
        } catch (JSONException e) {
            BRLogger.e(e);
            return "";
        }
    }

    public JSONObject getData() throws JSONException {
        return getJSONObject("data");
    }
}
