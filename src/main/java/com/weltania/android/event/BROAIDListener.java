/*
 * Single-method callback handed the oaid string through onFinished.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

@Keep
public interface BROAIDListener {

    @Keep
    void onFinished(String oaid);

}
