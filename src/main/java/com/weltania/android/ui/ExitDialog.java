/*
 * Asks the player to confirm leaving the game and reports the choice through the SDK listener's
 * onExit: success when the exit button is pressed, cancel when the dialog is cancelled.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.SdkCore;

public class ExitDialog extends MessageDialog
{
	public ExitDialog()
	{
		super(R.string.weltania_exit_game);
		// The negative slot holds the exit action and the positive slot holds the cancel action.
		setNegativeButton(R.string.weltania_exit_define, dialog -> {
			SdkCore.getListener().onExit(WeltaNiaState.ofSuccess(""));
		}).setPositiveButton(R.string.weltania_exit_cancel, dialog -> cancel());
		setMessageText(getLocalizedString(R.string.weltania_exit_message));
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		SdkCore.getListener().onExit(WeltaNiaState.ofCancel(""));
	}
}
