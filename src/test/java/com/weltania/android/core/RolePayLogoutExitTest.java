/*
 * Tests of role upload, payment, logout and exit through WeltaNiaApi, each starting from init and
 * usually a registration on the local server. They check both the callbacks recorded by
 * SdkTestCase and what the server received.
 */
package com.weltania.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltania.android.R;
import com.weltania.android.SdkTestCase;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.ui.ExitDialog;
import com.weltania.android.ui.LoadingDialog;
import com.weltania.android.ui.LoginPopup;
import com.weltania.android.ui.PopupDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class RolePayLogoutExitTest extends SdkTestCase {

    /**
     * Gender and role event are enums; the role test checks that they are sent as numeric codes.
     */
    private final WeltaNiaRole gameRole = new WeltaNiaRole().setRoleId("r7").setServerId("s2")
            .setGender(WeltaNiaRole.Gender.female).setRoleEvent(WeltaNiaRole.Event.create);

    @Test
    public void aRoleIsSentWithItsCodesAndKeptOnlyAfterLogin() {
        init();
        WeltaNiaApi.getInstance().onUpRole(gameRole);
        // Before any login the role upload fails and nothing is kept.
        await("role:error");
        assertNull(AppConfig.getRoleInfo());

        register("roleplayer", "pw");
        WeltaNiaApi.getInstance().onUpRole(gameRole);
        await("role:success");
        assertSame(gameRole, role);
        assertSame(gameRole, AppConfig.getRoleInfo());
        JsonObject sent = server.getRole("roleplayer");
        assertEquals("r7", sent.get("roleId").getAsString());
        // The enums arrive as numbers: female as 2 and create as 3.
        assertEquals(2, sent.get("gender").getAsInt());
        assertEquals(3, sent.get("roleEvent").getAsInt());
    }

    @Test
    public void payOpensTheOrdersPageAndClosingItCancels() {
        init();
        register("payer", "pw");
        WeltaNiaPay order = new WeltaNiaPay().setProductId("gem60").setProductName("60 钻石").setProductPrice("6");
        WeltaNiaApi.getInstance().onPay(order);
        // A loading dialog with the order-creating text shows synchronously, before the order page
        // is awaited.
        assertEquals(activity.getString(R.string.weltania_order_create),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.brMessage)).getText().toString());
        assertSame(LoadingDialog.class, ShadowDialog.getLatestDialog().getClass());

        PopupDialog page = awaitDialog(PopupDialog.class);
        String payUrl = shadowOf((WebView) page.findViewById(R.id.brWebView)).getLastLoadedUrl();
        // The order number is whatever follows orderNum= in the page's url, up to the end.
        String orderNum = payUrl.substring(payUrl.indexOf("orderNum=") + 9);
        assertEquals("gem60", server.getOrder(orderNum).getAsJsonObject("request").get("productId").getAsString());
        click(page, R.id.brClose);
        await("pay:cancel");
        assertSame(order, pay);
        // Closing the page cancels the payment, and the server's order stays unpaid.
        assertFalse(server.getOrder(orderNum).get("paid").getAsBoolean());

        WeltaNiaApi.getInstance().onPay(new WeltaNiaPay().setProductId("gem60"));
        // A second pay with the same product id ends in error.
        await("pay:error");
    }

    @Test
    public void logoutClearsTheLoginAndTheNextLoginShowsTheForm() {
        init();
        WeltaNiaApi.getInstance().onLogout();
        // Logout without a login is an error.
        await("logout:error");

        register("leaver", "pw");
        WeltaNiaApi.getInstance().onLogout();
        await("logout:success");
        assertNull(AppConfig.getLoginResult());
        // After a logout the float ball is no longer attached to any view.
        assertNull(SdkCore.getFloating().getParent());
        WeltaNiaApi.getInstance().onLogin();
        awaitDialog(LoginPopup.class);
    }

    @Test
    public void exitConfirmsOrCancels() {
        // No init is needed for exit; the negative button confirms and the positive one cancels.
        WeltaNiaApi.getInstance().onExit();
        click(awaitDialog(ExitDialog.class), R.id.brNegative);
        await("exit:success");
        WeltaNiaApi.getInstance().onExit();
        click(awaitDialog(ExitDialog.class), R.id.brPositive);
        await("exit:cancel");
        WeltaNiaApi.getInstance().onExit();
        awaitDialog(ExitDialog.class).onBackPressed();
        // Back also cancels; idle delivers that callback before the full list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("exit:success", "exit:cancel", "exit:cancel"), events);
    }
}
