/*
 * Final entry points a channel subclass calls to report an outcome. Each one wraps the outcome in
 * a WeltaNiaState, or passes the role or pay through, and forwards it to WeltaNiaPlatform's
 * dispatch hooks. Calls made through super reach the base hook even when a subclass overrides it.
 * onPayment and onExit are called without super, so overrides of those are honoured.
 */
package com.weltania.android.platform;

import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.ui.LoginPopup;
import com.weltania.android.utils.BRUtils;

/**
 * Entry points that channel adapters call to report results. Each maps to a fixed WeltaNiaState.
 */
@Keep
public abstract class WeltaNiaChannel extends WeltaNiaPlatform {

    @Keep
    public final void onInitSuccess() {
        // super bypasses any onInit override in the subclass and goes straight to SdkCore's
        // dispatch.
        super.onInit(WeltaNiaState.ofSuccess("success"));
    }

    @Keep
    public final void onInitFailure(String message) {
        super.onInit(WeltaNiaState.ofError(message));
    }

    @Keep
    public final void onLoginSuccess(final String data) {
        // No state is dispatched here. The channel data opens a LoginPopup on the main thread, and
        // that popup carries login onward.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                LoginPopup.ofChannelLogin(data).showDialog();
            }
        });
    }

    @Keep
    public final void onLoginFailure(String message) {
        // The user is null because a failed login has none.
        super.onLogin(WeltaNiaState.ofError(message), null);
    }

    @Keep
    public final void onUpRoleSuccess(WeltaNiaRole role) {
        super.onUpRole(WeltaNiaState.ofSuccess("success"), role);
    }

    @Keep
    public final void onUpRoleFailure(WeltaNiaRole role) {
        super.onUpRole(WeltaNiaState.ofError("failure"), role);
    }

    @Keep
    public final void onPaymentSuccess(WeltaNiaPay pay) {
        // Called without super, so a subclass override of onPayment(state, pay) runs instead of
        // the base dispatch.
        onPayment(WeltaNiaState.ofSuccess("success"), pay);
    }

    @Keep
    public final void onPaymentFailure(WeltaNiaPay pay) {
        onPayment(WeltaNiaState.ofError("failure"), pay);
    }

    @Keep
    public final void onLogoutSuccess() {
        super.onLogout(WeltaNiaState.ofSuccess("success"));
    }

    @Keep
    public final void onLogoutFailure() {
        super.onLogout(WeltaNiaState.ofError("failure"));
    }

    @Keep
    public final void onExitSuccess() {
        onExit(WeltaNiaState.ofSuccess("success"));
    }

    @Keep
    public final void onExitCancel() {
        // A cancel state, not an error, is reported when the user backs out of exit.
        onExit(WeltaNiaState.ofCancel("cancel"));
    }

}
