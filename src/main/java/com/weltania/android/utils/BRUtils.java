/*
 * Static helpers the SDK shares: empty checks, screen values and toasts read through SdkCore's
 * context, main-thread dispatch, OkHttp requests, a kept device id, text for network errors,
 * manifest meta-data, a reflective lookup of the resumed activity and a reader for a value in the
 * APK signing block. Most methods need SdkCore's context to be set before they run. Both HTTP
 * methods first ask the listener to check the network, then enqueue the call with that same
 * listener as the OkHttp callback. httpPost builds one JSON body from the caller's map plus app,
 * device and login fields, and signs that exact text with getLongMd5.
 */
package com.weltania.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BRHttpListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Helpers shared by the SDK: values, screen, threads, HTTP, device and APK.
 */
@Keep
public final class BRUtils {

    /**
     * mainThread posts here, so work from any other thread runs later on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client serves every request, so connections and dispatcher threads are pooled across
     * calls.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * The minimum gap in milliseconds between two clicks that setSafeClickListener passes through.
     */
    private static final long safeClickMillis = 500;

    private BRUtils() {
    }

    /**
     * Null, empty text, an empty collection or an empty map.
     */
    public static boolean isEmpty(Object value) {
        // Only these three kinds can count as empty; any other object, an array or a bean
        // included, is empty only when null. Length alone is checked, so " " is not empty.
        return value == null
                || value instanceof CharSequence && ((CharSequence) value).length() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Keeps "null" out of joined text: httpPost signs body plus fmtNull(secret), which is just the
     * body when the secret is null.
     */
    public static String fmtNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates toward zero: 10 dp
     * at density 1.5 gives 15, while 1 dp at 1.75 gives 1.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, SdkCore.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Like dpToPx, but also scaled by the user's font size setting, then truncated.
     */
    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, SdkCore.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Follows the current orientation, so width and height swap after a rotation.
     */
    public static int getScreenWidth() {
        return SdkCore.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SdkCore.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * False for landscape and also for an undefined orientation.
     */
    public static boolean isPortrait() {
        return SdkCore.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Toast creation needs a thread with a Looper, so call this on the main thread, for example
     * through mainThread.
     */
    public static void shortToast(String text) {
        Toast.makeText(SdkCore.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the worker now on the main thread, or posts it there from any other thread.
     */
    public static void mainThread(Worker worker) {
        // On the main thread the worker runs before this returns; elsewhere it runs later, in the
        // order of posting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.run();
        } else {
            mainHandler.post(worker);
        }
    }

    /**
     * A task whose failure is handed to onFailure instead of thrown.
     */
    @Keep
    public abstract static class Worker implements Runnable {

        /**
         * Final so no subclass skips the catch: every Throwable from onRunning, Errors included,
         * goes to onFailure on the same thread. Anything onFailure throws is not caught.
         */
        @Override
        public final void run() {
            try {
                onRunning();
            } catch (Throwable th) {
                onFailure(th);
            }
        }

        protected abstract void onRunning() throws Throwable;

        /**
         * The default only logs; subclasses override it to report the failure.
         */
        protected void onFailure(Throwable e) {
            BRLogger.w(e, "Worker failed");
        }
    }

    /**
     * GET with the args as query; the listener's retry after a failed network check sends again.
     */
    public static void httpGet(final String url, final BRHashMap args, final BRHttpListener listener) {
        // The retry lambda reruns the whole call with the same url and args and ignores its
        // dialog; when the check returns false nothing is sent now.
        if (!listener.checkNetwork(dialog -> httpGet(url, args, listener))) return;
        // HttpUrl.get throws on a malformed url, before any request exists, so that error reaches
        // the caller rather than the listener.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (isNotEmpty(args)) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // "null"; {page=2} becomes ?page=2.
                builder.addQueryParameter(arg.getKey(), String.valueOf(arg.getValue()));
            }
        }
        // enqueue returns at once; the listener's callbacks come on OkHttp's threads, not the main
        // thread.
        httpClient.newCall(new Request.Builder().url(builder.build()).build()).enqueue(listener);
    }

    /**
     * POST of the map as JSON, with the app, channel, device and login added, signed with the app
     * secret; the listener's retry after a failed network check sends again.
     */
    public static void httpPost(final String url, final BRHashMap json, final BRHttpListener listener) {
        if (!listener.checkNetwork(dialog -> httpPost(url, json, listener))) return;
        // A fresh map each time, so the caller's map is left as it is and a retry rebuilds the
        // fields anew.
        BRHashMap fields = new BRHashMap();
        if (isNotEmpty(json)) fields.putAll(json);
        // Null until a login, in which case the token is sent as an empty string.
        BRLoginResult login = AppConfig.getLoginResult();
        // These are put after putAll, so they replace any caller keys of the same names.
        fields.put("appKey", AppConfig.getAppKey()).put("sdkCode", AppConfig.getSdkCode())
                .put("channel", AppConfig.getChannelId()).put("version", SdkConstants.versionName)
                .put("deviceId", getDeviceId())
                .put("token", isNotEmpty(login) ? login.getUserData().getUserToken() : "");
        // The text is made once: the same string is both signed and sent, so a receiver can check
        // the exact bytes it got.
        String body = BRJson.toJson(fields);
        // The sign header is the MD5 of body and secret joined: a body {"a":1} with secret s
        // hashes {"a":1}s.
        Request request = new Request.Builder().url(url)
                .header("sign", getLongMd5(body + fmtNull(AppConfig.getAppSecret())))
                .post(RequestBody.create(jsonType, body)).build();
        httpClient.newCall(request).enqueue(listener);
    }

    /**
     * The device id, made once and kept.
     */
    private static String getDeviceId() {
        // The first call with nothing stored makes a random UUID and stores it; later calls get
        // the stored one back.
        String deviceId = BRShared.getInstance().getDeviceId();
        if (isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            BRShared.getInstance().setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * The SDK's text for a network failure, else the failure's own message.
     */
    public static String getErrorMessage(Throwable e) {
        // Order matters, since subclasses must be tested before their parents: ConnectException
        // and NoRouteToHostException extend SocketException, SocketTimeoutException extends
        // InterruptedIOException, and both specific SSL failures extend SSLException.
        int id;
        if (e instanceof UnknownHostException) id = R.string.weltania_unknown_host;
        else if (e instanceof NoRouteToHostException) id = R.string.weltania_noroute_tohost;
        else if (e instanceof ConnectException) id = R.string.weltania_connect_error;
        else if (e instanceof SocketException) id = R.string.weltania_socket_error;
        else if (e instanceof SocketTimeoutException) id = R.string.weltania_socket_timeout;
        else if (e instanceof InterruptedIOException) id = R.string.weltania_interrupted_io;
        else if (e instanceof SSLHandshakeException) id = R.string.weltania_ssl_handshake;
        else if (e instanceof SSLProtocolException) id = R.string.weltania_ssl_protocol;
        else if (e instanceof SSLException) id = R.string.weltania_ssl_error;
        else if (isNotEmpty(e.getMessage())) return e.getMessage();
        else id = R.string.weltania_error_unknown;
        // Resolved through SdkCore's context, so the text follows that context's locale.
        return SdkCore.getContext().getString(id);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SdkCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which gives false; connected says nothing about whether
        // a server can be reached.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isXiaomi() {
        // Compares the device maker with a fixed name, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity; starting an activity from a
        // non-activity context without it throws. If no app handles the url, startActivity throws
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkCore.getContext().startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) SdkCore.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; "text" is only the clip's label.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * A second click within a short time of the last one is ignored.
     */
    public static void setSafeClickListener(View view, final View.OnClickListener listener) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            // Starting at -500 lets the first click through even just after boot: at now = 100,
            // 100 - (-500) = 600, which is at least 500.
            private long lastClick = -safeClickMillis;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // A dropped click leaves lastClick unchanged, so the window counts from the last
                // accepted click: clicks at 1000 and 1400 pass one, and a click at 1500 passes
                // again.
                if (now - lastClick < safeClickMillis) return;
                lastClick = now;
                listener.onClick(v);
            }
        });
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String getLongMd5(String text) {
        try {
            // Any checked failure is wrapped as IllegalStateException, so callers need no try
            // block.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive, and %032x keeps leading zeros, so a digest
            // starting with byte 0x0f still starts with "0f" and the result is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getProcessName(Context context) {
        // The framework's name for the current process.
        return Application.getProcessName();
    }

    /**
     * A meta-data value of the app's manifest, as text.
     */
    public static String getMetaData(Context context, String key, String defValue) {
        try {
            // Without GET_META_DATA the metaData bundle stays null; it is also null when the
            // manifest has none, and then defValue is returned.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Manifest values can be parsed as numbers or booleans, so a value 123 comes back as
            // an Integer and is returned as "123".
            return value == null ? defValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    /**
     * The resumed activity that the framework keeps, for when none was tracked.
     */
    public static Activity getTopActivity() {
        try {
            // Walks the framework's map of activity records and returns the first one not paused;
            // when several are unpaused, the map's iteration order decides which. Any missing
            // member or blocked access is logged and gives null.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Throwable th) {
            BRLogger.w(th, "Top activity");
        }
        return null;
    }

    /**
     * The value under the id in the APK signing block, as text; null when there is none.
     */
    public static String readWalleChannel(Context context, int id) {
        // Read-only, and closed by the try whatever path it leaves by.
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // The end of central directory record is 22 bytes plus a comment of up to 64 KiB.
            long first = Math.max(0, apk.length() - 22 - 0xFFFF);
            long eocd = apk.length() - 22;
            // Searched backward from the last possible start, so a record with no comment is found
            // on the first try.
            for (; eocd >= first; eocd--) {
                apk.seek(eocd);
                // readInt is big-endian; reversing gives the little-endian value the ZIP format
                // stores.
                if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) break;
            }
            // No record found in range: not a ZIP, so no value.
            if (eocd < first) return null;
            apk.seek(eocd + 16);
            // Bytes 16 to 19 of the record hold the central directory's offset; toUnsignedLong
            // keeps offsets past 2^31 from turning negative.
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
            // The block ends before the central directory with its size and "APK Sig Block 42".
            ByteBuffer footer = read(apk, centralDir - 24, 24);
            // This size excludes the block's leading 8-byte size field, so the pairs begin at
            // centralDir - blockSize and fill blockSize minus the 24 footer bytes.
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            // A file without this block, for example one signed only the older JAR way, gives
            // null.
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) return null;
            ByteBuffer pairs = read(apk, centralDir - blockSize, (int) (blockSize - 24));
            // Each pair is an 8-byte length followed by a 4-byte id and the value, and the length
            // covers id and value: length 12 means an 8-byte value.
            while (pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int pairId = pairs.getInt();
                if (pairId == id) {
                    byte[] value = new byte[length - 4];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                // Skips this pair's value to reach the next pair's length.
                pairs.position(pairs.position() + length - 4);
            }
        } catch (Throwable th) {
            // Any read or buffer error is logged and ends in null.
            BRLogger.w(th, "APK signing block");
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        // Little-endian because the signing block's fields are stored that way; readFully throws
        // EOFException when the file ends first.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
