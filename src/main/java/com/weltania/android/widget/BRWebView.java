/*
 * Provides a WebView that is fully configured when constructed, turns non-web links into system
 * actions, and swaps in a built-in error page when the main page fails to load. BRWebViewClient
 * and BRChromeClient are static classes that reach this view through three fields: currentUrl,
 * pendingError and goingBack. onPageStarted clears pendingError and records the URL of each
 * network page. The error callbacks set pendingError only when the failing URL equals currentUrl.
 * onProgressChanged then calls showLoadError once progress reaches 80. Callers set goingBack
 * through setGoingBack so that the next URL override lets the WebView load the page itself.
 */
package com.weltania.android.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BRWebView extends WebView {
    // showLoadError finds the text of the second paragraph by an exact match and replaces it with
    // the error reason. If that text is changed here, the same literal must be changed in
    // showLoadError, or String.replace finds nothing and the reason never appears.
    private final static String ERROR_PAGE_HTML = "<html lang=\"zn-CN\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\"><style>html,body {width: 100%;height: 100%;margin: 0;padding: 0;background-color: #FFFFFF;}.content {top: 50%;width: 100%;margin: -146px auto;position: relative;}.title {margin:30px auto 0;text-align: center;color: #888888;font-size: 1em;background-image: -webkit-linear-gradient(bottom,#00AEFB,#58CCFF);-webkit-background-clip: text;-webkit-text-fill-color: transparent;}.error {margin: 16px auto 0;text-align: center;color: #CCCCCC;width: 80%;font-size: 0.8em;line-height: 24px;}.button {border: 1px solid #EEE;background: #EEE;padding: 6px 8px 6px 8px;border-radius: 5px;font-size: 0.8em;text-decoration: none;color: #03A9F4;}.button:active {border: 1px solid #03A9F4;background: #03A9F4;color: #FFF;}.button a {-webkit-tap-highlight-color: rgba(255, 255, 255, 0);-webkit-user-select: none;-moz-user-focus: none;-moz-user-select: none;}</style></head><body><div class=\"content\"><p class=\"title\">\u5185\u5bb9\u52a0\u8f7d\u5931\u8d25</p><p class=\"error\">\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5~</p><p style=\"text-align:center;margin:24px auto 0;\"><a class=\"button\" href=\"javascript: android.reload();\">\u91cd\u65b0\u52a0\u8f7d</a></p></div></body></html>";
    // The %s lands inside a double-quoted script string, so any content put there must have its
    // double quotes and newlines escaped first.
    private final static String JS_SET_CONTENT_FORMAT = "javascript: document.getElementsByTagName('html')[0].innerHTML=\"%s\";";

    // Binds the view to whatever LifecycleDispatcher reports as the current activity at the moment
    // of construction.
    public BRWebView() {
        this(LifecycleDispatcher.getCurrentActivity());
    }

    public BRWebView(Context context) {
        this(context, null);
    }

    public BRWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Every constructor ends up here. withDataDirectory runs as the argument to super, so the data
    // directory suffix is set before WebView's own constructor. init runs after super because the
    // settings need a live WebView.
    public BRWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(withDataDirectory(context), attrs, defStyleAttr);
        init(context, attrs);
    }

    // secondary processes need their own WebView data directory, set before their first WebView
    private static Context withDataDirectory(Context context) {
        // WebView.setDataDirectorySuffix exists only from API 28 (P). On older devices every
        // process shares the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = BRUtils.getProcessName(context);
            // The main process keeps the default directory. For example, a process named
            // com.example:web in package com.example gets the suffix com.example:web.
            if (!TextUtils.equals(processName, context.getPackageName())) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                    // a WebView was made first in this process: its directory stays
                }
            }
        }
        // Returns the context unchanged. The method exists only for its side effect, so that it
        // can be called inside the super(...) call.
        return context;
    }

    // configureView runs before configureSettings. Both are protected, so a subclass that
    // overrides either one replaces that part of the setup.
    protected void init(Context context, AttributeSet attrs) {
        setFocusableInTouchMode(true);
        setFocusable(true);
        configureView();
        configureSettings();
    }

    protected void configureView() {
        // settings
        setBackgroundColor(Color.WHITE);
        // setWebContentsDebuggingEnabled is static, so it switches debugging for every WebView in
        // the process, not only this one.
        setWebContentsDebuggingEnabled(AppConfig.isDebug());
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is set for each WebView, which is why this view is passed
        // in.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // extension
        setWebChromeClient(new BRChromeClient());
        // These two clients are the only code that updates currentUrl, pendingError and goingBack.
        // Installing a different client disables URL tracking and the error page.
        setWebViewClient(new BRWebViewClient());
        // globals
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void configureSettings() {
        WebSettings settings = super.getSettings();
        // getDir creates the private app_brWebView directory if it does not exist yet, so the
        // geolocation path always points to a real directory.
        File geoDatabasePath = getContext().getDir("brWebView", Context.MODE_PRIVATE);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultFontSize(16);
        settings.setDatabaseEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(geoDatabasePath.getAbsolutePath());
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setMinimumFontSize(12);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // File access is allowed, but pages loaded from file URLs still cannot read other files or
        // reach other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSavePassword(true);
        // Captured after every setting is applied, so getUserAgent returns the WebView's default
        // agent until setUserAgent is called.
        userAgent = settings.getUserAgentString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // The order matters. A blank page replaces the current one to stop its scripts and media, then
    // the view leaves its parent, then loading stops. destroy comes last because the view cannot
    // be used once it has run.
    public void destroyView() {
        loadDataWithBaseURL(null, "", "text/html", StandardCharsets.UTF_8.name(), null);
        if (BRUtils.isNotEmpty(getParent())) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        this.stopLoading();
        super.destroy();
    }

    // Written only by onPageStarted, and only for http or https URLs. The about:blank and data
    // loads of the error page therefore leave it holding the URL that failed.
    String currentUrl = null;
    private String userAgent = null;
    // Set by the error callbacks. Cleared when a page starts and after showLoadError has shown the
    // error.
    private ErrorInfo pendingError = null;

    // Overrides WebView.getUrl with the last network URL whose load started. It is null before the
    // first load, and it still names the failed URL while the error page is showing.
    public String getUrl() {
        return currentUrl;
    }

    // A null agent makes WebSettings fall back to its default, but this field then holds null
    // while the WebView uses the default string.
    public void setUserAgent(String userAgent) {
        WebSettings settings = getSettings();
        this.userAgent = userAgent;
        settings.setUserAgentString(userAgent);
    }

    public String getUserAgent() {
        return userAgent;
    }

    // A one-shot flag set through setGoingBack. The next shouldOverrideUrlLoading reads it and
    // clears it.
    private boolean goingBack = false;

    public static class BRWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            BRLogger.d("%s", request.getUrl().toString());
            // a load caused by going back is left to the WebView once
            if (view instanceof BRWebView && ((BRWebView) view).goingBack) {
                ((BRWebView) view).goingBack = false;
                return false;
            }
            // Network URLs go to the default handling, which lets the WebView load them. Every
            // other scheme is consumed: the method returns true even when handleUrl fails, so the
            // WebView never tries to load such a scheme itself.
            if (URLUtil.isNetworkUrl(request.getUrl().toString())) {
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                handleUrl(view, request.getUrl().toString());
                return true;
            }
        }

        /**
         * Deprecated overload used by older WebView versions. Its logic matches the request-based
         * overload.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BRLogger.d("%s", url);
            if (view instanceof BRWebView && ((BRWebView) view).goingBack) {
                ((BRWebView) view).goingBack = false;
                return false;
            }
            if (URLUtil.isNetworkUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                handleUrl(view, url);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load. No page is ever shown over an invalid
            // certificate.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            view.copyBackForwardList();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest requester) {
            // Continues the request without presenting any client certificate.
            requester.ignore();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            handler.cancel();
        }

        /**
         * Returning true tells the system the app has handled the renderer crash, so the app
         * process is not killed. The destroyed view must not be touched again.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            BRUtils.shortToast(view.getContext().getString(R.string.weltania_webview_error));
            // the renderer is gone: this WebView can't be used again, so it leaves its page
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing the error here stops a failure from the previous page from showing on the
            // new one.
            if (view instanceof BRWebView) {
                ((BRWebView) view).pendingError = null;
                if (URLUtil.isNetworkUrl(url)) {
                    ((BRWebView) view).currentUrl = url;
                }
            }
        }

        @SuppressWarnings("deprecation")
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only logs the URL. Returning null lets the WebView fetch the resource normally.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (URLUtil.isNetworkUrl(url)) {
                    BRLogger.d("%s", url);
                }
            }
            return null;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same as the overload above, but for API 21 and later. The version checks keep each
            // URL from being logged twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (URLUtil.isNetworkUrl(request.getUrl().toString())) {
                    BRLogger.d("%s", request.getUrl().toString());
                }
            }
            return null;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            String failingUrl = request.getUrl().toString();
            // The URL match limits recording to the main page. A 404 on an image inside the page
            // has a different URL and is ignored.
            if (view instanceof BRWebView && TextUtils.equals(failingUrl, ((BRWebView) view).currentUrl)) {
                BRLogger.d("%s", request.getUrl().toString());
                ((BRWebView) view).pendingError = new ErrorInfo(
                        errorResponse.getStatusCode(),
                        errorResponse.getReasonPhrase(),
                        failingUrl
                );
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From API 23 (M) on, the request-based overload receives the errors. This check stops
            // the same failure from being recorded twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                BRLogger.d("%s", failingUrl);
                reportError(view, errorCode, description, failingUrl, null, null);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures also arrive here. reportError filters them out by comparing the
            // URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BRLogger.d("%s", request.getUrl().toString());
                String rawFailingUrl = request.getUrl().toString();
                reportError(
                        view,
                        error.getErrorCode(),
                        String.valueOf(error.getDescription()),
                        rawFailingUrl,
                        request,
                        error
                );
            }
        }

        /**
         * Network errors from the WebView carry negative ERROR_* codes rather than HTTP statuses.
         * For example, a failed host lookup stores -2, and the page then shows the description
         * followed by (-2).
         */
        private void reportError(WebView view, int errorCode, String description, String failingUrl, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
            if (view instanceof BRWebView && TextUtils.equals(failingUrl, ((BRWebView) view).currentUrl)) {
                ((BRWebView) view).pendingError = new ErrorInfo(
                        errorCode,
                        description,
                        failingUrl
                );
            }
        }

        // handles non-network schemes; returns false for network urls or when launching fails
        private boolean handleUrl(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            }
            if (BRUtils.fmtNull(url).startsWith("phone://")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + url.substring("phone://".length())));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    BRLogger.e(e, "Failed to launch: %s", url);
                    return false;
                }
            } else if (BRUtils.fmtNull(url).startsWith("email://")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + url.substring("email://".length())));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    BRLogger.e(e, "Failed to launch: %s", url);
                    return false;
                }
            } else if (BRUtils.fmtNull(url).startsWith("local://")) {
                // local pages are not handled
            } else if (BRUtils.fmtNull(url).startsWith("share://")) {
                // share links are not handled
            } else if (BRUtils.fmtNull(url).startsWith("copy://")) {
                ClipData clipData = ClipData.newPlainText("text", url.substring("copy://".length()));
                ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);
                BRUtils.shortToast(view.getContext().getString(R.string.weltania_copy_success));
            } else {
                try {
                    BRLogger.d("Query: %s", url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing any explicit component and selector makes the intent resolve only
                    // through its action, category and data.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                    BRLogger.d("Launch: %s", url);
                } catch (Throwable th) {
                    BRLogger.e(th, "Failed to launch: %s", url);
                    return false;
                }
            }
            return true;
        }

    }

    public static class BRChromeClient extends WebChromeClient {
        @Override
        public void onRequestFocus(WebView view) {
            // Posting defers the focus request until the current callback has finished.
            view.post(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    view.requestFocus();
                }
            });
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The error page is swapped in once progress reaches 80, without waiting for 100. For
            // example, an error recorded at 50 stays pending until a callback reports 80 or more.
            if (newProgress < 80) {
                return;
            }
            if (view instanceof BRWebView && BRUtils.isNotEmpty(((BRWebView) view).pendingError)) {
                ((BRWebView) view).showLoadError();
            }
        }
    }

    // Clearing pendingError stops later progress callbacks from loading the error page again.
    // These loads are not network URLs, so currentUrl is left unchanged.
    private void showLoadError() {
        BRLogger.d("%s", currentUrl);
        // about:blank goes first so the failed document is dropped before the error page is
        // loaded.
        loadUrl("about:blank");
        // the reason goes into the page itself: a script run now would meet the old document
        loadDataWithBaseURL(null, ERROR_PAGE_HTML.replace("\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5~",
                String.format(Locale.getDefault(), "%s(%d)", pendingError.reason, pendingError.statusCode)), "text/html", "UTF-8", null);
        pendingError = null;
        invalidate();
    }

    // Immutable snapshot of one main-page failure. statusCode holds either an HTTP status or a
    // negative WebView error code, depending on which callback created it.
    private static class ErrorInfo {
        private final int statusCode;
        private final String reason;
        private final String url;

        public ErrorInfo(int statusCode, String reason, String url) {
            this.statusCode = statusCode;
            this.reason = reason;
            this.url = url;
        }
    }

    // Callers set this to true before navigating back, so the next URL override lets the WebView
    // load the page without intercepting it. Only that override resets the flag.
    public void setGoingBack(boolean goingBack) {
        this.goingBack = goingBack;
    }
}
