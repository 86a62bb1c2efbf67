/*
 * Runs SDK initialization behind a loading dialog. Showing the dialog resets AppConfig, and
 * showDialog then requests the OAID. When the OAID callback arrives, the dialog posts to the init
 * endpoint, stores the returned init data, may replace the platform, and reports success through
 * onInit. A failed request opens an error dialog whose retry button calls WeltaNiaApi.onInit.
 */
package com.weltania.android.ui;

import android.text.TextUtils;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class InitDialog extends LoadingDialog implements BROAIDListener
{
	public InitDialog()
	{
		// A null message leaves the loading text empty.
		super(null);
	}

	@Override
	public void showDialog()
	{
		super.showDialog();
		WeltaNiaApi.getInstance().getOAID(this);
	}

	@Override
	public void show()
	{
		// The reset happens before the window appears, so no earlier config survives into the new
		// init.
		AppConfig.getInstance().reset();
		super.show();
	}

	@Override
	public void onFinished(String oaid)
	{
		// The OAID is only logged here. The init request is posted with no parameters.
		BRLogger.d("OAID: %s", oaid);

		String url = AppConfig.buildSdkUrl(SdkConstants.ApiPaths.initPath);
		BRUtils.httpPost(url, null, new BRHttpListener(this) {
			@Override
			protected void onSuccess(Response response) throws Throwable
			{
				ApiResponse apiResponse = checkSuccess(response);
				AppConfig.getInstance().setInitData(apiResponse.getData());
				applyInitResult(apiResponse);
			}

			@Override
			protected void onFailure(Throwable e, String message)
			{
				super.onFailure(e, message);
				onInitFailure(e, message);
			}
		});
	}

	private void applyInitResult(ApiResponse response)
	{
		// For any channel except the main one, an invalid channel config swaps in a plain
		// WeltaNiaPlatform before success is reported.
		if (!TextUtils.equals(SdkConstants.channelMainName, AppConfig.getChannelId()) && AppConfig.getSdkConfig().isChannelInvalid()) {
			BRLogger.d("The current channel is invalid(%s)", AppConfig.getChannelId());
			SdkCore.setPlatform(new WeltaNiaPlatform(AppConfig.getChannelId(), AppConfig.getChannelName()));
		}
		SdkCore.getListener().onInit(WeltaNiaState.ofSuccess(response.getMsg()));
	}

	private void onInitFailure(Throwable e, String message)
	{
		// createError makes the dialog non-cancellable, so the player must press retry, which
		// dismisses it and calls onInit again.
		MessageDialog.createError(message).setPositiveButton(R.string.weltania_retry_text, dialog -> {
			WeltaNiaApi.getInstance().onInit();
		}).showDialog();
	}
}
