/*
 * Callback interface an integrating app implements to receive the outcome of each SDK operation,
 * with the user, role or pay object where one applies. @Keep keeps these names through code
 * shrinking so outside code can implement them.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

@Keep
public interface BREventListener {

    @Keep
    void onInitFinished(WeltaNiaState state);

    @Keep
    void onLoginFinished(WeltaNiaState state, WeltaNiaUser user);

    @Keep
    void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role);

    @Keep
    void onPayFinished(WeltaNiaState state, WeltaNiaPay pay);

    @Keep
    void onLogoutFinished(WeltaNiaState state);

    @Keep
    void onExitFinished(WeltaNiaState state);

    @Keep
    void onProtocolEnd(WeltaNiaState state);

}
