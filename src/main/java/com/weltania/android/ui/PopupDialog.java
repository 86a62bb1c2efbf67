package com.weltania.android.ui;

import android.content.DialogInterface;

import com.weltania.android.R;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.widget.BRWebView;

/**
 * A web page of the SDK in a dialog; the page reaches the dialog through the appAndroidJS bridge.
 */
public class PopupDialog extends BRBaseDialog
{
	private final BRWebView webView;

	/**
	 * The network check: the SDK host's page.
	 */
	public PopupDialog()
	{
		this(WeltaNiaConfig.sdkHost);
		setTitleText(getLocalizedString(R.string.weltania_checknet_title));
	}

	public PopupDialog(String url)
	{
		super();
		setContentView(R.layout.weltania_webview);
		webView = findViewById(R.id.brWebView);
		webView.addJavascriptInterface(this, SdkConstants.jsInterfaceName);
		webView.loadUrl(url);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		webView.destroyView();
	}
}
