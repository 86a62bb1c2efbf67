/*
 * Resolves a device advertising identifier (OAID) for callers of two listener-style entry points,
 * and reports it through their callbacks. One shared instance holds a single IdInformation result,
 * a main-looper Handler and a queue of pending listeners; each entry call queues its listener and
 * returns the delayed-result code at once. On Android 10 and later the miitmdid SDK is tried
 * first, with a 2-second timeout. A failure, a timeout or an older Android falls to the DeviceID
 * getter, again with a 2-second timeout, and failing that to the IMEI or a pseudo hardware ID.
 * Whichever path finishes posts the shared result to every queued listener and empties the queue;
 * once the result is complete, later calls are answered from it after 100 ms.
 */
package com.syterex.oaid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syterex.github.gzuliyujiang.oaid.DeviceID;
import com.syterex.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.syterex.github.gzuliyujiang.oaid.IGetter;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.supplier.IIdentifierListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MDID SDK OAID中转实现.
 *
 */
public class MdidSdkCore {
    public static String tag = "MdidSdkCore";
    private static final String release = "20220902";
    public static void logd(boolean rease, String message) {
    }

    public static void loge(boolean rease, Exception exception) {
    }

    /**
     * Holder idiom: INSTANCE is built on first access to Instance, so both static entry points
     * share one object, its result and its listener queue.
     */
    private static class Instance {
        static MdidSdkCore INSTANCE = new MdidSdkCore();
    }

    public static int InitSdk13(Context cxt, boolean isLogOn, IIdentifierListener listener) {
        return Instance.INSTANCE.initSdk13(cxt, isLogOn, listener);
    }

    public static int InitSdk25(Context cxt, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        return Instance.INSTANCE.initSdk25(cxt, isLogOn, listener);
    }


    /**
     * Shared by both 2-second timeout runnables: once a result has arrived it is true, so a timer
     * that still fires does nothing.
     */
    private boolean timeoutStopped = false;
    /**
     * Holds the code returned by miitmdid InitSdk. The SDK callback reads it to decide whether an
     * unsupported callback should fall back. If InitSdk throws, the field is not reassigned.
     */
    private int oaidStateCode = StateCode.begin;
    private final IdInformation idInfo = new IdInformation();
    /**
     * Bound to the main looper, so all timeouts and listener deliveries run on the main thread,
     * whatever thread the caller used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets caller threads add listeners while a posted delivery iterates over a
     * snapshot of the list.
     */
    private final List<OnDeviceIdListener> idListeners = new CopyOnWriteArrayList<>();

    /**
     * Formats with String.format; a bad format or argument is printed rather than thrown back to
     * the caller.
     */
    private void logd(String message, Object... args) {
        try {
            Log.d(tag, String.format(message, args));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Logs the description and the full stack trace as one error entry. Each close is wrapped on
     * its own, so a failing or never-created writer is ignored.
     */
    private void loge(String description, Throwable throwable) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            final StringBuilder finalMessage = new StringBuilder(description);
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            finalMessage.append("\n").append(sw.toString());
            Log.e(tag, finalMessage.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                pw.close();
            } catch (Throwable e) {
            }
            try {
                sw.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * True on API 29 and above; this is the only version check getOaid uses to choose the miitmdid
     * path.
     */
    private boolean isAndroid10Q29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @SuppressWarnings("unused")
    private boolean isAndroid8O27() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    @SuppressWarnings("unused")
    private boolean isAndroid6M23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @SuppressWarnings("unused")
    private boolean isAndroid5L21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private Application reflectionApp(Context context) {
        if (context instanceof Application) {
            return (Application) context;
        }
        Application application = null;
        Class<?> activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            @SuppressLint("PrivateApi") Method method = activityThreadClass.getDeclaredMethod("currentApplication");
            application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Throwable throwable) {
            loge("Reflect failure(1)", throwable);
        }
        try {
            @SuppressLint("PrivateApi") Method method = activityThreadClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            method = activityThread.getClass().getMethod("getApplication");
            application = (Application) method.invoke(activityThread);
            if (application != null) {
                return application;
            }
        } catch (Throwable throwable) {
            loge("Reflect failure(2)", throwable);
        }
        try {
            activityThreadClass = Class.forName("android.app.AppGlobals");
            //noinspection DiscouragedPrivateApi
            Method method = activityThreadClass.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
            if (application == null) {
                throw new RuntimeException("Application reflect failure");
            }
        } catch (Throwable throwable) {
            loge("Reflect failure(3)", throwable);
        }
        return application;
    }

    /**
     * After delay ms, calls every queued listener with the shared idInfo and then empties the
     * queue. A throwing listener is logged so the rest still run. This can be posted more than
     * once per lookup; a later run finds the queue empty unless new listeners arrived.
     */
    private void postDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OnDeviceIdListener listener : idListeners) {
                    try {
                        listener.OnSupport(idInfo);
                    } catch (Throwable throwable) {
                        loge("OAID 回调错误", throwable);
                    }
                }
                idListeners.clear();
            }
        }, delay);
    }

    /**
     * Last fallback: uses the IMEI if getCnOaId stored a non-empty one, otherwise the pseudo ID.
     * Marking the result complete makes later getOaid calls reuse this value.
     */
    private void getReplaceId() {
        if (!TextUtils.isEmpty(idInfo.IMEI)) {
            logd("REID 使用IMEI代替OAID");
            idInfo.OAID = idInfo.IMEI;
        } else {
            logd("REID 使用硬件ID代替OAID");
            idInfo.OAID = DeviceIdentifier.getPseudoID();
        }
        idInfo.plan = "OTHER";
        idInfo.complete = true;
        postDelayed(0);
        logd("OAID.3\n%s", idInfo.toString());
    }

    /**
     * With no Application nothing can be registered, so it goes straight to the replacement.
     */
    private void getCnOaId(Application application) {
        if (application == null) {
            logd("CNID 无法初始化, 使用替代方案...");
            getReplaceId();
            return;
        }
        DeviceIdentifier.register(application);
        // IMEI, Android ID and Widevine ID are filled before the OAID support check, so
        // getReplaceId can still use the IMEI.
        idInfo.IMEI = DeviceIdentifier.getIMEI(application);
        idInfo.AAID = DeviceIdentifier.getAndroidID(application);
        idInfo.VAID = DeviceIdentifier.getWidevineID();
        if (!DeviceID.supportedOAID(application)) {
            logd("CNID 不支持OAID, 使用替代方案...");
            getReplaceId();
            return;
        }
        // Fires 2 s after the lookup starts. If no result has set timeoutStopped by then, the
        // replacement ID is delivered instead.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!timeoutStopped) {
                    logd("CNID 回调超时, 使用替代方案...");
                    getReplaceId();
                }
            }
        };
        // This lookup's own timer: a stop set for the OAID timer before it must not disable it.
        timeoutStopped = false;
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                // An empty result counts as an error and is routed to the fallback.
                if (TextUtils.isEmpty(result)) {
                    onOAIDGetError(new NullPointerException());
                    return;
                }
                idInfo.plan = "CNID";
                idInfo.OAID = result;
                idInfo.complete = true;
                timeoutStopped = true;
                // Removes the pending timer; timeoutStopped covers the case where the timer is not
                // yet posted or already dequeued.
                handler.removeCallbacks(timeout);
                postDelayed(0);
                logd("OAID.2\n%s", idInfo.toString());
            }

            @Override
            public void onOAIDGetError(Exception error) {
                loge("CNID 获取失败, 使用代替方案...", error);
                getReplaceId();
            }
        });
        // Posted after getOAID returns. If getOAID answered synchronously, removeCallbacks has
        // already run, but timeoutStopped is true, so this timer does nothing.
        handler.postDelayed(timeout, 2000);
        logd("CNID 获取中, 等待回调...");
    }

    /**
     * The listener is queued first, so whichever path finishes later delivers to it. The return is
     * always resultDelay; the real result arrives only through the handler.
     */
    private int getOaid(Context cxt, boolean isLogOn, OnDeviceIdListener listener) {
        final Application context = reflectionApp(cxt);
        idListeners.add(listener);
        // A completed result is reused without another lookup and delivered 100 ms later.
        if (idInfo.complete) {
            logd("OAID 已获取, 直接(100ms)返回...");
            postDelayed(100);
        } else if (!isAndroid10Q29()) {
            logd("Android版本不支持, 使用替代方案...");
            getCnOaId(context);
        } else {
            // On expiry without a result, falls to getCnOaId. If that throws, the current idInfo
            // is still posted so queued listeners get an answer.
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!timeoutStopped) {
                            logd("OAID 回调超时, 使用替代方案...");
                            getCnOaId(context);
                        }
                    } catch (Throwable th) {
                        loge("OAID 回调超时错误...", th);
                        postDelayed(0);
                    }
                }
            };
            try {
                // InitSdk's return value is stored here. A callback that runs before this
                // assignment sees the field's earlier value in its check.
                oaidStateCode = com.bun.miitmdid.core.MdidSdkCore.InitSdk(context, isLogOn, new com.bun.miitmdid.interfaces.IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean success, IdSupplier supplier) {
                        // Success needs all three conditions. fromSupplier then copies the IDs and
                        // sets complete from supplier.isSupported(), which is true here.
                        if (success && supplier != null && supplier.isSupported()) {
                            // Only the flag is set; the timer stays queued but does nothing when
                            // it runs.
                            timeoutStopped = true;
                            idInfo.plan = "OAID";
                            idInfo.fromSupplier(supplier);
                            postDelayed(0);
                            logd("OAID.1\n%s", idInfo.toString());
                        } else if (oaidStateCode == StateCode.resultDelay) {
                            logd("OAID 回调不支持, 使用替代方案...");
                            getCnOaId(context);
                        }
                    }
                });
            } catch (Throwable e) {
                loge("OAID 获取失败", e);
            }
            handler.postDelayed(timeout, 2000);
            // Any code other than resultDelay, including a field left unchanged because InitSdk
            // threw, cancels the timer and moves to getCnOaId at once.
            if (oaidStateCode == StateCode.resultDelay) {
                logd("OAID 获取中, 等待回调...");
            } else {
                logd("OAID 获取异常(%s), 使用替代方案...", getState(oaidStateCode));
                handler.removeCallbacks(timeout);
                timeoutStopped = true;
                getCnOaId(context);
            }
        }
        return StateCode.resultDelay;
    }

    /**
     * Wraps a 1.3-style listener. Any throwable from getOaid is logged and reported as
     * deviceNoSupport instead of the delayed code.
     */
    private int initSdk13(Context cxt, boolean isLogOn, IIdentifierListener listener) {
        logd("OAID(13) 获取中...");
        try {
            return getOaid(cxt, isLogOn, new OnDeviceIdListener(listener));
        } catch (Throwable throwable) {
            loge("OAID(13) 获取发生错误", throwable);
            return StateCode.deviceNoSupport;
        }
    }

    private int initSdk25(Context cxt, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        logd("OAID(25) 获取中...");
        try {
            return getOaid(cxt, isLogOn, new OnDeviceIdListener(listener));
        } catch (Throwable throwable) {
            loge("OAID(25) 获取发生错误", throwable);
            return StateCode.deviceNoSupport;
        }
    }

    /**
     * One result record that implements both SDK supplier interfaces, so the same object can be
     * handed to either listener type. isSupported reports complete, and all strings start empty.
     */
    private static class IdInformation implements com.bun.miitmdid.interfaces.IdSupplier, com.bun.supplier.IdSupplier {
        private boolean complete = false;
        private String plan = "", OAID = "", VAID = "", AAID = "", IMEI = "";

        @Override
        public boolean isSupported() {
            return complete;
        }

        @Override
        public String getOAID() {
            return OAID;
        }

        @Override
        public String getVAID() {
            return VAID;
        }

        @Override
        public String getAAID() {
            return AAID;
        }

        /**
         * Returns this, typed as the 1.3 interface so the matching listener overload accepts it;
         * as25Supplier does the same for 2.5.
         */
        public com.bun.supplier.IdSupplier as13Supplier() {
            return this;
        }

        public com.bun.miitmdid.interfaces.IdSupplier as25Supplier() {
            return this;
        }

        /**
         * Overwrites complete and the three IDs from the supplier; plan and IMEI are left
         * untouched.
         */
        public IdInformation fromSupplier(com.bun.miitmdid.interfaces.IdSupplier supplier) {
            complete = supplier.isSupported();
            OAID = supplier.getOAID();
            VAID = supplier.getVAID();
            AAID = supplier.getAAID();
            return this;
        }

        @Override
        public String toString() {
            return "complete: " + this.complete + ", PLAN: " + this.plan + ", IMEI: " + this.IMEI + ", OAID: " + this.getOAID() + ", VAID: " + this.getVAID() + ", AAID: " + this.getAAID();
        }
    }

    /**
     * Wraps exactly one of the two listener types, chosen by constructor overload; delivery always
     * reports success as true.
     */
    private class OnDeviceIdListener {
        private IIdentifierListener sdk13;
        private com.bun.miitmdid.interfaces.IIdentifierListener sdk25;

        private OnDeviceIdListener(IIdentifierListener listener) {
            sdk13 = listener;
        }

        private OnDeviceIdListener(com.bun.miitmdid.interfaces.IIdentifierListener listener) {
            sdk25 = listener;
        }

        private void OnSupport(IdInformation identifier) {
            if (sdk13 != null) {
                sdk13.OnSupport(true, identifier.as13Supplier());
            } else if (sdk25 != null) {
                sdk25.OnSupport(true, identifier.as25Supplier());
            } else {
                // Reached when a null listener was wrapped: the result is only logged.
                Log.d(MdidSdkCore.tag, "OAID 返回无回调...");
            }
        }
    }

    /**
     * Maps a state code to a log label; any other value gives UNKNOWN(n), for example begin gives
     * BEGIN.
     */
    private String getState(int state) {
        switch (state) {
            case StateCode.begin:
                return "BEGIN";
            case StateCode.manufacturerNoSupport:
                return "不支持的厂商";
            case StateCode.deviceNoSupport:
                return "不支持的设备";
            case StateCode.loadConfigFile:
                return "加载配置错误";
            case StateCode.callError:
                return "反射调用错误";
            case StateCode.resultDelay:
                return "延迟回调结果";
        }
        return "UNKNOWN(" + state + ")";
    }

    /**
     * Six distinct int codes. resultDelay is what getOaid returns and what it compares InitSdk's
     * result against.
     */
    private interface StateCode {
        int begin = 1008610;
        int manufacturerNoSupport = 1008611;
        int deviceNoSupport = 1008612;
        int loadConfigFile = 1008613;
        int resultDelay = 1008614;
        int callError = 1008615;
    }
}
