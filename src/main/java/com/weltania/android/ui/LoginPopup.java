/*
 * Runs the login dialog in one of three modes chosen at construction. Tourist and channel modes
 * post at once without showing the form, while form mode shows the account layout and can swap to
 * the registration layout. Every mode ends in login, which hides the dialog, posts to the user API
 * and stores the reply in AppConfig, then reports success to the platform either directly or after
 * identification. Failures go to the platform in tourist and channel modes, while form mode shows
 * the dialog again.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.ApiResponse;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRUtils;

import org.json.JSONException;

import okhttp3.Response;

/**
 * Logs the player in: the account form and its registration page, a tourist at once, or a
 * channel's login.
 */
public class LoginPopup extends BRBaseDialog
{
	private final boolean tourists;
	private final String channelData;

	public static LoginPopup newInstance(boolean isTourists)
	{
		return new LoginPopup(isTourists, null);
	}

	public static LoginPopup ofChannelLogin(String data)
	{
		return new LoginPopup(false, data);
	}

	private LoginPopup(boolean tourists, String channelData)
	{
		super();
		this.tourists = tourists;
		this.channelData = channelData;
		// Setting the layout here also attaches the submit and register click handlers through the
		// override below.
		setContentView(R.layout.weltania_login);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void applyFullScreenParams(WindowManager.LayoutParams params)
	{
		super.applyFullScreenParams(params);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = computeWidth();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Re-run on every layout swap, so the registration layout's buttons get handlers too.
		BRUtils.setSafeClickListener(findViewById(R.id.brSubmit), this);
		BRUtils.setSafeClickListener(findViewById(R.id.brRegister), this);
	}

	/**
	 * A tourist or a channel logs in without the form.
	 */
	@Override
	public void showDialog()
	{
		if (tourists) {
			// Tourists post an empty field map; the form is never shown, so a failure cannot fall
			// back to it.
			login(SdkConstants.ApiPaths.loginUserPath, new BRHashMap(), false);
		}
		else if (BRUtils.isNotEmpty(channelData)) {
			login(SdkConstants.ApiPaths.loginPlatformPath, new BRHashMap("data", channelData), false);
		}
		else {
			super.showDialog();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.brRegister) {
			// Swapping the layout drops what was typed; the registration page is told apart later
			// by having a brPassword2 field.
			setContentView(R.layout.weltania_reg_account);
			return;
		}
		if (v.getId() != R.id.brSubmit) return;
		String account = getInput(R.id.brAccount);
		String password = getInput(R.id.brPassword);
		BRHashMap fields = new BRHashMap("account", account).put("password", password);
		if (BRUtils.isEmpty(account)) {
			BRUtils.shortToast(getLocalizedString(R.string.weltania_account_hint));
		}
		else if (BRUtils.isEmpty(password)) {
			BRUtils.shortToast(getLocalizedString(R.string.weltania_password_hint));
		}
		else if (BRUtils.isEmpty(findViewById(R.id.brPassword2))) {
			login(SdkConstants.ApiPaths.loginUserPath, fields, false);
		}
		else if (!TextUtils.equals(password, getInput(R.id.brPassword2))) {
			BRUtils.shortToast(getLocalizedString(R.string.weltania_password_diff));
		}
		else {
			// Registration posts the same account and password fields; the true flag makes the
			// success path call onRegister before finishing the login.
			login(SdkConstants.ApiPaths.regUserNamePath, fields, true);
		}
	}

	private String getInput(int id)
	{
		return ((TextView) findViewById(id)).getText().toString();
	}

	private void login(String path, BRHashMap fields, final boolean register)
	{
		// Hidden while the request runs; a failed form login shows it again as it was.
		hide();
		BRUtils.httpPost(AppConfig.buildUserUrl(path), fields, new BRHttpListener(getLocalizedString(R.string.weltania_login_text)) {
			@Override
			protected void onSuccess(Response response) throws Throwable
			{
				// If checkSuccess throws, nothing is stored and the previous login result stays in
				// place.
				AppConfig.getInstance().setLoginResult(checkSuccess(response).getData());
				if (register) SdkCore.getListener().onRegister(AppConfig.getLoginResult());
				// Dismissed before the branch, so both the direct finish and the identification
				// path start with this dialog gone.
				dismiss();
				if (!AppConfig.getLoginResult().isIdentifyShown()) {
					finishLogin();
					return;
				}
				// Identification comes first; its result or its cancel lets the login go on.
				new IdentifyDialog() {
					@Override
					protected void onIdentifyResult(ApiResponse response) throws JSONException
					{
						super.onIdentifyResult(response);
						finishLogin();
					}

					@Override
					public void onCancel(DialogInterface dialog)
					{
						super.onCancel(dialog);
						finishLogin();
					}
				}.showDialog();
			}

			@Override
			protected void onFailure(Throwable e, String message)
			{
				super.onFailure(e, message);
				if (tourists || BRUtils.isNotEmpty(channelData)) {
					SdkCore.getListener().onLogin(WeltaNiaState.ofError(message), null);
				}
				else {
					// Shows the same dialog again with its typed input, without posting again.
					LoginPopup.this.show();
				}
			}
		});
	}

	private static void finishLogin()
	{
		// Needs a stored login reply with user data; the game receives its getTrumpetData value as
		// the user, and the float ball is then set from the same reply.
		SdkCore.getListener().onLogin(WeltaNiaState.ofSuccess("success"), AppConfig.getLoginResult().getUserData().getTrumpetData());
		SdkCore.getListener().onFloating(AppConfig.isFloatingEnabled());
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Touches outside do not cancel, so this follows the back key or an explicit cancel, and
		// reports a cancel with no user.
		SdkCore.getListener().onLogin(WeltaNiaState.ofCancel("cancel"), null);
	}
}
