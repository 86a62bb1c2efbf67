/*
 * Shows a non-cancellable message while work runs, with the window wrapped to its content. The int
 * constructor resolves a localized string and passes it to the String constructor.
 */
package com.weltania.android.ui;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.weltania.android.R;

public class LoadingDialog extends BRBaseDialog
{
	public LoadingDialog(int messageRes)
	{
		this(getLocalizedString(messageRes));
	}

	public LoadingDialog(String messageText)
	{
		super();
		setContentView(R.layout.weltania_loading);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setMessageText(messageText);
	}

	@Override
	protected void applyFullScreenParams(WindowManager.LayoutParams params)
	{
		super.applyFullScreenParams(params);
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
