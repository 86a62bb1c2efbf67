package com.weltania.android.platform;

import com.weltania.android.bean.WeltaNiaPay;

/** A channel adapter as an integrator writes one: its channel's login and store report back. */
public class DemoChannel extends WeltaNiaChannel {

    public DemoChannel() {
        setSdkCode("demo", getParams("demoKey", ""));
    }

    @Override
    public void onLogin(boolean isTourists) {
        onLoginSuccess(getParams("loginData", ""));
    }

    @Override
    public void onPayment(WeltaNiaPay pay) {
        onPaymentSuccess(pay);
    }
}
