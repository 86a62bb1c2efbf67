/*
 * Collects a real name and an ID code and posts them to the user identify endpoint. The dialog
 * hides while the request runs and reappears if it fails. On success it stores the returned
 * identify data, toasts the server message and dismisses. It can be cancelled only when the login
 * result does not mark identification as required.
 */
package com.weltania.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRUtils;

import org.json.JSONException;

public class IdentifyDialog extends BRBaseDialog
{
	private EditText fullNameInput;
	private EditText idCodeInput;
	private TextView submitButton;

	public IdentifyDialog()
	{
		super();
		setContentView(R.layout.weltania_identify);
		setCancelable(!AppConfig.getLoginResult().isIdentifyRequired());
		setCanceledOnTouchOutside(false);
		setTitleText(getLocalizedString(R.string.weltania_bind_identify));
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		this.fullNameInput = findViewById(R.id.brFullName);
		this.idCodeInput = findViewById(R.id.brIDCode);
		this.submitButton = findViewById(R.id.brSubmit);
		// Submit clicks are routed to this dialog's onClick.
		BRUtils.setSafeClickListener(submitButton, this);
	}

	@Override
	protected void applyFullScreenParams(WindowManager.LayoutParams params)
	{
		super.applyFullScreenParams(params);
		params.windowAnimations = R.style.weltania_bottom_in_out;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = computeWidth();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.brSubmit)
		{
			// The name is checked before the code, so only the first empty field produces a toast.
			if (BRUtils.isEmpty(fullNameInput.getText())) {
				BRUtils.shortToast(getLocalizedString(R.string.weltania_identify_name));
			}
			else if (BRUtils.isEmpty(idCodeInput.getText())) {
				BRUtils.shortToast(getLocalizedString(R.string.weltania_identify_code));
			}
			else {
				submitIdentify();
			}
		}
	}

	private void submitIdentify()
	{
		// Hiding rather than dismissing lets the failure path show this same dialog again with the
		// typed values intact.
		hide();
		String url = AppConfig.buildUserUrl(SdkConstants.ApiPaths.infoIdentifySetPath);
		// The ID code is sent under the key "identify" and the name under "realName".
		BRHashMap params = new BRHashMap("identify", idCodeInput.getText().toString())
				.put("realName", fullNameInput.getText().toString());
		String loadingMessage = getLocalizedString(R.string.weltania_bind_identify);
		BRUtils.httpPost(url, params, new BRHttpListener(loadingMessage) {
			@Override
			protected void onSuccess(Response response) throws Throwable
			{
				onIdentifyResult(checkSuccess(response));
			}

			@Override
			protected void onFailure(Throwable e, String message)
			{
				super.onFailure(e, message);
				// The base failure handling runs first, then the form comes back.
				IdentifyDialog.this.show();
			}
		});
	}

	/**
	 * The server's data is stored, its message is toasted, and only then is the dialog dismissed.
	 */
	protected void onIdentifyResult(ApiResponse response) throws JSONException
	{
		AppConfig.getInstance().setIdentifyData(response.getData());
		BRUtils.shortToast(response.getMsg());
		dismiss();
	}
}
