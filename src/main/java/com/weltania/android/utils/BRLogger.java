package com.weltania.android.utils;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.weltania.android.core.AppConfig;

import java.util.Arrays;
import java.util.Locale;

/**
 * A wrapper class for Android's Logger methods.
 *
 * @see android.util.Log
 */
@Keep
public final class BRLogger {

    private static String packagePrefix;

    static {
        // Prefix up to and including "android", e.g. "com.weltania.android" from this class name;
        // frames of classes outside it are skipped.
        packagePrefix = BRLogger.class.getName().substring(0,
                BRLogger.class.getName().indexOf("android") + "android".length());
    }

    /**
     * Get the caller information at the given depth of the current thread's stack trace.
     *
     * @param frameIndex
     *         Index in the current thread's stack trace.
     *
     * @return The caller's file name, line number, method name and log tag, or
     *         {@code "continue"} if the frame is outside the SDK package, or
     *         {@code "outOfRange"} if the index is past the end of the stack trace.
     */
    private static String callerLocation(int frameIndex) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        if (frameIndex >= stackTraceElements.length) {
            return "outOfRange";
        }

        // An overload that hands on to another adds a frame of the logger's own: it is passed over.
        while (frameIndex + 1 < stackTraceElements.length
                && BRLogger.class.getName().equals(stackTraceElements[frameIndex].getClassName())) {
            frameIndex++;
        }

        StackTraceElement element = stackTraceElements[frameIndex];

        if (!BRUtils.fmtNull(element.getClassName()).startsWith(packagePrefix)) {
            return "continue";
        }

        String fileName = element.getFileName();

        if (BRUtils.isEmpty(fileName)) {
            return String.format("(Null:NaN)[null,%s]", AppConfig.getLogTag());
        }

        return String.format(Locale.getDefault(), "(%s:%d)[%s,%s]", fileName, element.getLineNumber(),
                element.getMethodName(), AppConfig.getLogTag());
    }

    /**
     * 打印方法调用栈
     */
    @Keep
    public static void track() {
        if (!AppConfig.isDebug()) {
            return;
        }

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        int size = stackTraceElements.length;

        StringBuilder builder = new StringBuilder();

        // Starts at 4 to skip the stack-walk frames and track itself. Skipped non-SDK frames grow
        // size so they don't use up the walk; the loop effectively ends only on "outOfRange".
        for (int t = 4; t < size; t++) {
            String location = callerLocation(t);

            if (TextUtils.equals(location, "continue")) {
                size++;
                continue;
            }

            if (TextUtils.equals(location, "outOfRange")) {
                break;
            }

            // Frames are joined innermost first, each followed by "<".
            builder.append(location).append("<");
        }

        // The innermost SDK caller's location serves as the log tag.
        Log.d(callerLocation(4), builder.toString());
    }

    /**
     * 调试信息打印
     */
    @Keep
    public static void d(String format, Object... args) {
        if (!AppConfig.isDebug()) {
            return;
        }

        // Index 4 assumes a fixed number of frames between the stack walk and the caller of d();
        // calling through one more wrapper outside the logger shifts the reported frame.
        String location = callerLocation(4);

        // Top-level Object[] arguments print by content; primitive arrays are not Object[] and
        // stay as is. The replacement is written into the args array itself.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Object[]) {
                args[i] = Arrays.toString((Object[]) args[i]);
            }
        }

        format = BRUtils.fmtNull(format);
        String message = String.format(format, args);

        if (BRUtils.isEmpty(message)) {
            Log.d(location, "...");
            return;
        }

        // Logcat truncates long entries, so longer text is split into 4000-char pieces: 9500 chars
        // log as 4000, 4000 and 1500.
        if (message.length() <= 4000) {
            Log.d(location, message);
        } else {
            for (int i = 0; i < message.length(); i += 4000) {
                if (i + 4000 < message.length()) {
                    Log.d(location, message.substring(i, i + 4000));
                } else {
                    Log.d(location, message.substring(i));
                }
            }
        }
    }

    /**
     * Sends a {@link Log#WARN} log message and log the exception. Warnings would be printed out always.
     */
    @Keep
    public static void w(Throwable throwable) {
        w(throwable, "");
    }

    /**
     * Unlike d() and e(), warnings are logged even when not in debug mode.
     */
    @Keep
    public static void w(Throwable throwable, String format, Object... args) {
        String location = callerLocation(4);

        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Object[]) {
                args[i] = Arrays.toString((Object[]) args[i]);
            }
        }

        String message = String.format(BRUtils.fmtNull(format), args);

        String exceptionMsg = BRUtils.isEmpty(throwable) ? "..." : throwable.getMessage();

        if (BRUtils.isNotEmpty(message)) {
            if (message.length() <= 4000) {
                Log.w(location, message + ": " + exceptionMsg);
            } else {
                for (int i = 0; i < message.length(); i += 4000) {
                    if (i + 4000 < message.length()) {
                        Log.w(location, message.substring(i, i + 4000));
                    } else {
                        Log.w(location, message.substring(i));
                    }
                }
            }
        } else {
            Log.w(location, exceptionMsg);
        }
    }

    /**
     * Sends a {@link Log#ERROR} log message and prints the exception's stack trace. Only printed in debug mode.
     */
    @Keep
    public static void e(Throwable throwable) {
        e(throwable, "");
    }

    @Keep
    public static void e(Throwable throwable, String format, Object... args) {
        // Outside debug mode nothing is logged, including the stack trace.
        if (!AppConfig.isDebug()) {
            return;
        }

        String location = callerLocation(4);

        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Object[]) {
                args[i] = Arrays.toString((Object[]) args[i]);
            }
        }

        String message = String.format(BRUtils.fmtNull(format), args);

        if (BRUtils.isNotEmpty(message)) {
            if (message.length() <= 4000) {
                Log.e(location, message);
            } else {
                for (int i = 0; i < message.length(); i += 4000) {
                    if (i + 4000 < message.length()) {
                        Log.e(location, message.substring(i, i + 4000));
                    } else {
                        Log.e(location, message.substring(i));
                    }
                }
            }
        } else {
            Log.e(location, "...");
        }

        // The stack trace goes to standard error, not through Log.e with the location tag.
        if (BRUtils.isNotEmpty(throwable)) {
            throwable.printStackTrace();
        }
    }
}
