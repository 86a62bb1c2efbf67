/*
 * Generic single-method callback handing one value of type D to its receiver, used here for dialog
 * buttons and request results.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

@Keep
public interface BRValueListener<D> {

    @Keep
    void onValue(D data);

}
