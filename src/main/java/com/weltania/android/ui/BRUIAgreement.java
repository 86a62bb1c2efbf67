/*
 * Activity that shows a full-screen white image view while the SDK runs its protocol flow, then
 * opens the app's main activity. onCreate uses the drawable named weltania_agree_image when the
 * app has one, registers itself as the SDK event listener and calls showProtocol. onProtocolEnd
 * unregisters the activity. On success it starts the activity class named in this activity's
 * manifest meta-data and finishes; otherwise the activity stays open. All other listener callbacks
 * are empty.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.utils.BRLogger;

import java.lang.reflect.Field;
import java.util.Objects;

public class BRUIAgreement extends Activity implements BREventListener {
    /**
     * Looked up by name at runtime, so the image is optional and the host app provides it.
     */
    private static final String agreeImageResName = "weltania_agree_image";
    /**
     * Meta-data key on this activity's manifest entry, whose value must be the fully qualified
     * class name of the activity to open next.
     */
    private static final String mainActivityMetaKey = "weltania.main.activity";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.WHITE);
        setContentView(imageView);
        int imageId = getResources().getIdentifier(agreeImageResName, "drawable", getPackageName());
        // getIdentifier returns 0 when no such drawable exists; the plain white view is then shown
        // and the window is not switched to full screen.
        if (0 != imageId) {
            imageView.setImageResource(imageId);
            applyFullScreen();
        }
        // The listener is registered before showProtocol so that the onProtocolEnd result reaches
        // this activity.
        WeltaNiaApi.getInstance().setEventListener(this);
        WeltaNiaApi.getInstance().showProtocol();
    }

    private void applyFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // The attributes are edited in place and written back at the end; if setting the cutout
        // mode fails, it is only logged and the system-UI flags still apply.
        WindowManager.LayoutParams attrParams = getWindow().getAttributes();
        try {
            // Set via reflection so it also works on SDKs without the cutout field
            Field cutoutModeField = attrParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            cutoutModeField.setAccessible(true);
            cutoutModeField.set(attrParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } catch (Throwable e) {
            BRLogger.w(e, "全屏适配失败");
        }
        getWindow().setAttributes(attrParams);
    }

    @Override
    public void onProtocolEnd(WeltaNiaState weltaNiaState) {
        // The listener is removed for both success and failure, so later SDK events no longer
        // reach this activity.
        WeltaNiaApi.getInstance().removeListener(BRUIAgreement.this);
        if (weltaNiaState.isSuccess()) {
            try {
                // Failures such as missing meta-data or an unknown class are logged, and finish()
                // still runs, so the activity closes even when no main activity opened.
                startMainActivity();
            } catch (Throwable th) {
                BRLogger.w(th, "进入失败");
            }
            finish();
        }
    }

    void startMainActivity() throws Throwable {
        // GET_META_DATA is required for activityInfo.metaData to be filled in.
        ActivityInfo activityInfo = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
        String targetActivity = activityInfo.metaData.getString(mainActivityMetaKey);
        // A missing meta-data value throws NullPointerException and an unknown name throws
        // ClassNotFoundException; both propagate to onProtocolEnd.
        Class<?> mainActivity = Class.forName(Objects.requireNonNull(targetActivity));
        startActivity(new Intent(getApplication(), mainActivity));
    }


    @Override
    public void onInitFinished(WeltaNiaState weltaNiaState) {
    }

    @Override
    public void onLoginFinished(WeltaNiaState weltaNiaState, WeltaNiaUser weltaNiaUser) {
    }

    @Override
    public void onPayFinished(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {
    }

    @Override
    public void onLogoutFinished(WeltaNiaState weltaNiaState) {
    }

    @Override
    public void onExitFinished(WeltaNiaState weltaNiaState) {
    }
}
