package com.weltania.example;

import static com.weltania.android.SdkTestCase.awaitDialog;
import static com.weltania.android.SdkTestCase.click;
import static com.weltania.android.SdkTestCase.fillRegistration;
import static com.weltania.android.SdkTestCase.until;
import static org.junit.Assert.assertTrue;

import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.ui.ExitDialog;
import com.weltania.android.ui.LoginPopup;
import com.weltania.android.ui.PopupDialog;
import com.weltania.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game on Robolectric against the server stand-in, doing what Android and a player
 * would: launches the game, registers a new account, buys one item and closes the pay page, logs
 * out and confirms the exit. Run: mvn -B test -Dtest=ExamplePlayer
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExamplePlayer {

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(0, ExampleActivity.appKey, ExampleActivity.appSecret);
        ExampleActivity.sdkHost = server.getUrl();
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        fillRegistration(awaitDialog(LoginPopup.class), "player1", "secret", "secret");
        until(() -> "No role upload", () -> AppConfig.getRoleInfo() != null);

        game.payButton.performClick();
        click(awaitDialog(PopupDialog.class), R.id.brClose);
        game.logoutButton.performClick();
        until(() -> "No logout", () -> AppConfig.getLoginResult() == null);
        game.exitButton.performClick();
        click(awaitDialog(ExitDialog.class), R.id.brNegative);
        until(() -> "No exit", game::isFinishing);
        server.stop();
        assertTrue(game.isFinishing());
    }
}
