/*
 * Builds the agreement message from SdkConstants.privacyTip, turns each agreement title in it into
 * a link when init supplied that title's page, and offers only agree and deny. Both buttons report
 * the player's choice to the platform's onProtocolEnd, and the dialog cannot be cancelled.
 */
package com.weltania.android.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.core.SdkCore;
import com.weltania.android.data.BRInitResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.utils.BRUtils;

/**
 * The privacy policy and user agreement: the player agrees or denies, there is no other way out.
 */
public class ProtocolDialog extends MessageDialog
{
	public ProtocolDialog()
	{
		super(R.string.weltania_protocol_title);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Once init has run, each agreement title links to its page.
		BRInitResult initResult = AppConfig.getSdkConfig();
		// Before init both urls are null, so no title becomes a link; the two urls, privacy page
		// first, are matched to agreementTitles by index.
		String[] urls = BRUtils.isEmpty(initResult) ? new String[2] : new String[] {initResult.getYsUrl(), initResult.getXyUrl()};
		SpannableString text = new SpannableString(SdkConstants.privacyTip);
		for (int i = 0; i < SdkConstants.agreementTitles.length; i++) {
			final String url = urls[i];
			// indexOf takes the first occurrence; each title that gets a link must occur in
			// privacyTip, otherwise start is -1 and setSpan throws.
			int start = SdkConstants.privacyTip.indexOf(SdkConstants.agreementTitles[i]);
			if (BRUtils.isEmpty(url)) continue;
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget)
				{
					BRUtils.openUrl(url);
				}
			}, start, start + SdkConstants.agreementTitles[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView messageView = findViewById(R.id.brMessage);
		messageView.setText(text);
		// LinkMovementMethod makes the spans respond to taps; without it the text shows but clicks
		// do nothing.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		setNegativeButton(R.string.weltania_protocol_deny, dialog -> SdkCore.getListener().onProtocolEnd(false))
				.setPositiveButton(R.string.weltania_protocol_agree, dialog -> SdkCore.getListener().onProtocolEnd(true));
	}
}
