/*
 * Drives the SDK from one activity. onCreate builds three buttons, points the SDK's host settings
 * at sdkHost, registers the activity as the event listener and starts init. The callbacks then
 * chain the flow: a successful init starts login, a successful login uploads a fixed role, and a
 * successful exit finishes the activity. Permission results, activity results and configuration
 * changes reach the SDK only after the framework's own handling.
 */
package com.weltania.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.IBRSdkApi;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BREventListener;

/**
 * The example game: inits, logs in after init, uploads its role after login; pays, logs out and
 * exits when the player taps those buttons. It prints each callback that it gets.
 */
public class ExampleActivity extends Activity implements BREventListener {
    /**
     * Passed unchanged to onInit together with appSecret; both are package-visible constants.
     */
    static final String appKey = "game-key";
    static final String appSecret = "game-secret";
    /** The SDK server: the stand-in on this machine. */
    static String sdkHost = "http://127.0.0.1:8080";

    private final IBRSdkApi sdk = WeltaNiaApi.getInstance();
    /**
     * Package-visible and assigned by addButton in onCreate, so they are null until the activity
     * is created.
     */
    Button payButton;
    Button logoutButton;
    Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        payButton = addButton(buttons, "购买 60 钻石");
        logoutButton = addButton(buttons, "退出登录");
        exitButton = addButton(buttons, "退出游戏");
        setContentView(buttons);
        // Each tap sends a new pay request for the same product, with role 1001 on server 1, the
        // ids that onLoginFinished uploads; the outcome arrives in onPayFinished.
        payButton.setOnClickListener(v -> sdk.onPay(new WeltaNiaPay().setProductId("gem60").setProductName("60 钻石")
                .setProductPrice("6").setRoleId("1001").setServerId("1")));
        logoutButton.setOnClickListener(v -> sdk.onLogout());
        exitButton.setOnClickListener(v -> sdk.onExit());

        // sdkHost is a non-final static read here, so a new value takes effect only if it is set
        // before onCreate runs; both hosts get the same value.
        WeltaNiaConfig.sdkHost = sdkHost;
        WeltaNiaConfig.userApi = sdkHost;
        // Registered before onInit, so this activity is already a listener when init reports back.
        sdk.setEventListener(this);
        sdk.onInit(appKey, appSecret);
    }

    private Button addButton(LinearLayout buttons, String text) {
        Button button = new Button(this);
        button.setText(text);
        buttons.addView(button);
        return button;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared SDK instance before the framework tears the activity down.
        sdk.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfiguration(newConfig);
    }

    @Override
    public void onInitFinished(WeltaNiaState state) {
        System.out.println("onInitFinished " + state);
        // Login follows only a successful init; any other state ends the flow with just the
        // printed line.
        if (state.isSuccess()) sdk.onLogin();
    }

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        System.out.println("onLoginFinished " + state + " " + user);
        // The role upload waits for a successful login and reports an online event for the same
        // role and server that the pay button uses.
        if (state.isSuccess()) {
            sdk.onUpRole(new WeltaNiaRole().setRoleId("1001").setRoleName("勇者").setServerId("1").setServerName("一区")
                    .setRoleEvent(WeltaNiaRole.Event.online));
        }
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
        System.out.println("onUpRoleFinished " + state + " " + role.getRoleName());
    }

    @Override
    public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
        System.out.println("onPayFinished " + state + " " + pay.getProductName());
    }

    @Override
    public void onLogoutFinished(WeltaNiaState state) {
        System.out.println("onLogoutFinished " + state);
    }

    @Override
    public void onExitFinished(WeltaNiaState state) {
        System.out.println("onExitFinished " + state);
        // Only a successful exit closes the activity; a cancelled or failed exit leaves the game
        // running.
        if (state.isSuccess()) finish();
    }

    @Override
    public void onProtocolEnd(WeltaNiaState state) {
        System.out.println("onProtocolEnd " + state);
    }
}
