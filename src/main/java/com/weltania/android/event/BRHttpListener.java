/*
 * OkHttp callback that can show a loading dialog while a request runs. Results are moved to the
 * main thread, the dialog is closed, and the response goes to onSuccess, which subclasses
 * override. Anything thrown there, and any transport error, ends in the two-argument onFailure.
 * checkSuccess parses the body into an ApiResponse and turns failures into exceptions with
 * readable messages. checkNetwork is a guard to call before sending, which shows an error dialog
 * offering retry.
 */
package com.weltania.android.event;

import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.error.BRResponseException;
import com.weltania.android.ui.LoadingDialog;
import com.weltania.android.ui.MessageDialog;
import com.weltania.android.ui.PopupDialog;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;

import org.json.JSONException;

@Keep
public abstract class BRHttpListener implements Callback {

    /**
     * Stays null when no message is given, and every dialog helper below then does nothing.
     */
    private LoadingDialog dialog;

    public BRHttpListener() {
        this((String) null);
    }

    /**
     * The dialog is created and shown only for a non-empty message, so the no-argument constructor
     * shows nothing.
     */
    public BRHttpListener(String message) {
        if (BRUtils.isNotEmpty(message)) {
            dialog = new LoadingDialog(message);
            dialog.showDialog();
        }
    }

    /**
     * Takes a dialog the caller already owns and does not show it. It is still dismissed when the
     * response arrives.
     */
    public BRHttpListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dismisses only while showing. hideDialog, by contrast, keeps the dialog so showDialog can
     * bring it back.
     */
    protected void dismissDialog() {
        if (BRUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hideDialog() {
        if (BRUtils.isNotEmpty(dialog)) {
            dialog.hide();
        }
    }

    public void showDialog() {
        if (BRUtils.isNotEmpty(dialog)) {
            dialog.show();
        }
    }

    private String getString(int id) {
        return SdkCore.getApplication().getString(id);
    }

    /**
     * Returns true with no UI when the network is up. Otherwise it closes the loading dialog,
     * shows an error dialog whose retry button hands that MessageDialog to listener, and returns
     * false.
     */
    public boolean checkNetwork(final BRValueListener<MessageDialog> listener) {
        if (!BRUtils.isNetworkAvailable()) {
            hideDialog();
            BRLogger.d("..........................................." + dialog);
            if (BRUtils.isNotEmpty(dialog)) {
                dialog.dismiss();
            }
            MessageDialog.createError(BRUtils.isXiaomi() ?
                    getString(R.string.weltania_mi_disconnect) :
                    getString(R.string.weltania_disconnect_error))
                    .setNegativeButton(R.string.weltania_detect_text, new BRValueListener<MessageDialog>() {
                @Override
                public void onValue(final MessageDialog messageDialog) {
                    // The detect button hides the error dialog while a PopupDialog is open, and
                    // re-shows it when the popup is dismissed.
                    messageDialog.hide();
                    new PopupDialog() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            messageDialog.show();
                        }
                    }.showDialog();
                }
            }).setPositiveButton(R.string.weltania_retry_text, listener).showDialog();
            BRLogger.d("..........................................." + (BRUtils.isNotEmpty(dialog) && dialog.isShowing()));
            return false;
        }
        return true;
    }

    @Override
    public final void onResponse(Call call, final Response response) throws IOException {
        // OkHttp calls back off the main thread, so the work is posted to the main thread where
        // dialogs and toasts can be touched. An exception from onSuccess, such as one from
        // checkSuccess, goes to the worker's onFailure.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            public void onRunning() throws Throwable {
                dismissDialog();
                BRHttpListener.this.onSuccess(response);
            }

            @Override
            protected void onFailure(Throwable e) {
                // Calling dismissDialog again is harmless because it checks isShowing first.
                dismissDialog();
                BRHttpListener.this.onFailure(e, BRUtils.getErrorMessage(e));
            }
        });
    }

    @Override
    public final void onFailure(Call call, final IOException exception) {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                dismissDialog();
                BRHttpListener.this.onFailure(exception, BRUtils.getErrorMessage(exception));
            }

            @Override
            protected void onFailure(Throwable e) {
                dismissDialog();
                // If the listener's own onFailure throws, the worker's default failure handling
                // receives it.
                super.onFailure(e);
            }
        });
    }

    @Keep
    protected ApiResponse checkSuccess(Response response) throws Throwable {
        try {
            ApiResponse apiResponse = new ApiResponse(response.body().string());
            if (!apiResponse.isSuccess())
                throw new BRResponseException(apiResponse);
            return apiResponse;
        } catch (IOException e) {
            throw new Throwable(getString(R.string.weltania_response_error));
        } catch (JSONException e) {
            BRLogger.e(e, "Parsing failed");
            throw new Throwable(getString(R.string.weltania_analyze_failed));
        } catch (BRResponseException e) {
            // Without this catch, the Throwable catch below would rewrap the exception and drop
            // its "msg(code)" message and type.
            throw e;
        } catch (Throwable throwable) {
            throw new Throwable(throwable.getMessage());
        }
    }

    /**
     * Does nothing by default, leaving the body unread.
     */
    @Keep
    protected void onSuccess(Response response) throws Throwable {
    }

    @Keep
    protected void onFailure(Throwable e, String message) {
        // When the message is exactly "Canceled", the toast is skipped and the failure is only
        // logged.
        if (!TextUtils.equals(message, "Canceled"))
            BRUtils.shortToast(message);
        BRLogger.e(e, "Response error");
    }

}
