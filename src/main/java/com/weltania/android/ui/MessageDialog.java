/*
 * A titled message dialog on the confirm layout, centered, with a width of the shorter screen side
 * minus 64dp. The factory methods pick the title, and only the error one turns off both kinds of
 * cancelling. Both buttons stay hidden until a setter reveals them. Each click dismisses the
 * dialog and then calls the listener, and the setters return this so calls can be chained.
 */
package com.weltania.android.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

public class MessageDialog extends BRBaseDialog
{
	public static MessageDialog createNotice(String message)
	{
		return new MessageDialog(R.string.weltania_notice_text, message);
	}

	public static MessageDialog createWarning(String message)
	{
		return new MessageDialog(R.string.weltania_warning_text, message);
	}

	public static MessageDialog createError(String message)
	{
		MessageDialog dialog = new MessageDialog(R.string.weltania_error_text, message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	protected MessageDialog(int titleRes, String message)
	{
		this(titleRes);
		setMessageText(message);
	}

	protected MessageDialog(int titleRes)
	{
		super();
		setContentView(R.layout.weltania_confirm);
		setTitleText(getContext().getString(titleRes));
	}

	@Override
	protected void applyFullScreenParams(WindowManager.LayoutParams params)
	{
		super.applyFullScreenParams(params);
		int width = Math.min(BRUtils.getScreenWidth(), BRUtils.getScreenHeight());
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// For example, on a 1080x2340 screen at density 3, the width is 1080 - 192 = 888px.
		params.width = width - BRUtils.dpToPx(64f);
		params.gravity = Gravity.CENTER;
	}

	public MessageDialog setNegativeButton(int textRes, final BRValueListener<MessageDialog> listener)
	{
		TextView textView = findViewById(R.id.brNegative);
		textView.setText(getContext().getString(textRes));
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed before the listener runs, and a null listener just
				// closes the dialog.
				MessageDialog.this.dismiss();
				if (BRUtils.isNotEmpty(listener)) {
					listener.onValue(MessageDialog.this);
				}
			}
		});
		return this;
	}

	public MessageDialog setPositiveButton(int textRes, final BRValueListener<MessageDialog> listener)
	{
		TextView textView = findViewById(R.id.brPositive);
		textView.setText(getContext().getString(textRes));
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// This follows the same dismiss-then-callback order as the negative button.
				MessageDialog.this.dismiss();
				if (BRUtils.isNotEmpty(listener)) {
					listener.onValue(MessageDialog.this);
				}
			}
		});
		return this;
	}
}
