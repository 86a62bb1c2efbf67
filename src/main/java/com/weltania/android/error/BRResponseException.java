/*
 * Turns a server error reply, read from its "msg" and "code" fields, into an exception whose
 * message shows both, for example "Bad token(401)".
 */
package com.weltania.android.error;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BRResponseException extends Exception {

    private final int code;

    /**
     * Throws JSONException if either field is missing, so callers must handle a malformed error
     * reply.
     */
    public BRResponseException(JSONObject data) throws JSONException {
        super(data.getString("msg"));
        code = data.getInt("code");
    }

    @Override
    public String getMessage() {
        return String.format(Locale.getDefault(), "%s(%d)", super.getMessage(), code);
    }

}
