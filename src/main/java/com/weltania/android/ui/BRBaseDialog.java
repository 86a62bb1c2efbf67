/*
 * Full-screen dialog base for the SDK's dialogs. The constructor ties it to the activity
 * LifecycleDispatcher reports as current, styles the window as transparent and immersive, and
 * registers the dialog as its own show, dismiss and cancel listener. setContentView wraps the
 * caller's view in one centered FrameLayout and then looks up optional close, title and message
 * views by id. The static currentDialog keeps one SDK dialog on screen at a time and drives the
 * floating ball: showing hides the ball, while dismissing or hiding restores it from AppConfig.
 * The @JavascriptInterface methods let page script log out, save a password, copy text, open
 * identity binding or a browser, or close the dialog.
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterex.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.utils.AccountRequest;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.lang.reflect.Field;
import java.util.Objects;

import org.json.JSONException;

public abstract class BRBaseDialog extends Dialog
        implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        View.OnClickListener {
    /**
     * Set to the last dialog that reached onShow, and cleared in onDismiss only while it still
     * refers to the dismissing instance, so a newer dialog is not lost; BRUIFloating.setShown
     * reads it to keep the ball hidden.
     */
    protected static BRBaseDialog currentDialog;
    /**
     * Created on the first setContentView call and kept afterwards, so later calls only swap its
     * child.
     */
    private FrameLayout contentContainer;
    private View contentView;
    /**
     * These three views are found by id in the current content and stay null when the layout has
     * no such id; the setters check for that before using them.
     */
    private ImageView closeButton;
    private TextView titleView;
    private TextView messageView;

    public BRBaseDialog() {
        this(R.style.weltania_dialog_base);
    }

    public BRBaseDialog(int themeId) {
        // The dialog's context is the current activity, so the dialog belongs to that activity's
        // window.
        super(LifecycleDispatcher.getCurrentActivity(), themeId);
        Window window = Objects.requireNonNull(getWindow());
        // Window styling runs before any content is set, because requestWindowFeature must be
        // called before setContentView.
        applyWindowStyle(window);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setOnCancelListener(this);
        setOnShowListener(this);
        // closeButton is still null at this point, so only the platform flag changes; the close
        // button's visibility follows later setCancelable calls.
        setCancelable(true);
    }

    protected void applyWindowStyle(Window window) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // The attributes are read, edited and written back so that the window picks up the size
        // and cutout changes.
        WindowManager.LayoutParams attrParams = window.getAttributes();
        applyFullScreenParams(attrParams);
        window.setAttributes(attrParams);
    }

    protected void applyFullScreenParams(WindowManager.LayoutParams attrParams) {
        attrParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // This assignment replaces any flags already in the attributes rather than adding to them,
        // so FLAG_FULLSCREEN is repeated here alongside FLAG_LAYOUT_IN_SCREEN.
        attrParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        try {
            // Set via reflection so it also works on SDKs without the cutout field
            Field cutoutModeField = attrParams.getClass()
                    .getDeclaredField("layoutInDisplayCutoutMode");
            cutoutModeField.setAccessible(true);
            cutoutModeField.set(attrParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } catch (Throwable th) {
            BRLogger.w(th, "Reflection shaped screen attribute error");
        }
    }

    @Override
    public void setContentView(View view,
                               ViewGroup.LayoutParams params) {
        // The caller's view is stored before it is wrapped, so getContentView returns that view
        // rather than the container.
        contentView = view;
        if (BRUtils.isEmpty(getContentContainer())) {
            contentContainer = new FrameLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // Only the container is handed to the platform, and the caller's view becomes its
            // child.
            super.setContentView(contentContainer, layoutParams);
        }
        // Clearing first means repeated calls leave exactly one content child.
        getContentContainer().removeAllViews();
        getContentContainer().addView(view, params);
        // The lookups run again after every swap, so the references always follow the newest
        // layout.
        closeButton = findViewById(R.id.brClose);
        titleView = findViewById(R.id.brTitle);
        messageView = findViewById(R.id.brMessage);
        BRUtils.setSafeClickListener(closeButton, this);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout's own root layout params; the one-argument
        // overload then applies MATCH_PARENT.
        setContentView(View.inflate(getContext(), layoutResID, null));
    }

    public void setTitleText(String text) {
        if (BRUtils.isNotEmpty(titleView)) {
            titleView.setText(BRUtils.fmtNull(text));
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // The close button is shown only while the dialog can be cancelled, and is GONE otherwise.
        if (BRUtils.isNotEmpty(closeButton)) {
            closeButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    protected void setMessageText(String text) {
        if (BRUtils.isNotEmpty(messageView)) {
            // Empty text hides the message view instead of setting an empty string.
            if (BRUtils.isNotEmpty(text)) {
                messageView.setText(BRUtils.fmtNull(text));
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        // Any Throwable from the platform dismiss is logged and swallowed, so callers do not need
        // to guard the call.
        try {
            super.dismiss();
        } catch (Throwable th) {
            BRLogger.e(th);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brClose) {
            // cancel() fires onCancel and then dismisses the dialog, which reaches onDismiss.
            cancel();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Only one SDK dialog is shown at a time
        if (BRUtils.isNotEmpty(currentDialog) && currentDialog.isShowing()) {
            // The old dialog's onDismiss calls setShown to restore the ball, but setShown returns
            // early while currentDialog, now this dialog, is showing.
            currentDialog.dismiss();
        }
        currentDialog = this;
        SdkCore.getFloating().setShown(false);
        if (BRUtils.isNotEmpty(getWindow())) {
            // Dialog.hide leaves the decor view GONE, so it is made visible again whenever the
            // dialog is shown.
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (currentDialog == this) {
            currentDialog = null;
        }
        // The ball returns only when AppConfig enables it.
        SdkCore.getFloating().setShown(AppConfig.isFloatingEnabled());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void showDialog() {
        try {
            // create() builds the content before show(). Any failure is logged rather than thrown,
            // which leaves the dialog off screen.
            super.create();
            super.show();
        } catch (Throwable th) {
            BRLogger.w(th);
        }
    }

    @Override
    public void hide() {
        SdkCore.getFloating().setShown(AppConfig.isFloatingEnabled());
        super.hide();
    }

    @Override
    public void show() {
        super.show();
        SdkCore.getFloating().setShown(false);
    }

    /**
     * Example at density 2 on a 1080x2340 screen: the limit is 960 px, the shorter side is 1080,
     * so the width is min(1080, 960) - 128 = 832 px.
     */
    protected int computeWidth() {
        int suggestLimit = BRUtils.dpToPx(480F);
        // Using the shorter screen side gives the same width in portrait and landscape.
        int safeScreenWidth = Math.min(BRUtils.getScreenHeight(), BRUtils.getScreenWidth());
        return Math.min(safeScreenWidth, suggestLimit) - BRUtils.dpToPx(64F);
    }

    protected FrameLayout getContentContainer() {
        return contentContainer;
    }

    protected <V extends View> V getContentView() {
        // An unchecked cast: the caller chooses V, and a wrong type fails with ClassCastException
        // where the result is used.
        return (V) contentView;
    }

    protected static String getLocalizedString(int resId, Object... formatArgs) {
        // The string is resolved through SdkCore's context, not the dialog's, so static code can
        // call this as well.
        return SdkCore.getContext().getString(resId, formatArgs);
    }

    @JavascriptInterface
    @Keep
    public void changeAccountJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // The logout runs before the dismiss, so the dialog closes only after onLogout
                // returns.
                WeltaNiaApi.getInstance().onLogout();
                dismiss();
            }
        });
    }

    @JavascriptInterface
    @Keep
    public void onPwdChangeJS(String oldPwd, String newPwd) {
        // This method runs directly on the bridge thread. It reads the account from the stored
        // login result and passes the new password through BRNative.e before
        // AccountRequest.savePassword stores it.
        String account = AppConfig.getLoginResult().getUserData().getAccount();
        BRLogger.d("%s", account);
        AccountRequest.savePassword(account, BRNative.e(newPwd));
    }

    @JavascriptInterface
    @Keep
    public void copyTextJS(final String text) {
        BRLogger.d("%s", text);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUtils.copyToClipboard(text);
                BRUtils.shortToast(getLocalizedString(R.string.weltania_copy_success));
            }
        });
    }

    @JavascriptInterface
    @Keep
    public void bindIdentifyJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new IdentifyDialog() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                    }

                    @Override
                    protected void onIdentifyResult(ApiResponse response) throws JSONException {
                        super.onIdentifyResult(response);
                    }
                }.showDialog();
            }
        });
    }

    @JavascriptInterface
    @Keep
    public void openUrlByBrowserJS(final String url) {
        BRLogger.d("%s", url);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUtils.openUrl(url);
            }
        });
    }

    @JavascriptInterface
    @Keep
    public void exitWebViewJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Calls Dialog.dismiss directly, which bypasses this class's dismiss override and
                // its Throwable catch.
                BRBaseDialog.super.dismiss();
            }
        });
    }
}
