/*
 * Shows a panel that pairs a web view with a strip of tabs, one tab for each float item in the
 * login result. Picking a tab loads that item's URL, with the current server and role ids
 * appended. Both the layout and the window placement depend on whether the screen is taller than
 * it is wide and on which side the floating control sits. Each tab's icons are fetched over HTTP,
 * primary then secondary, and placed into a drawable that changes with the checked state. The web
 * view is resumed in onStart, paused in onStop and torn down on dismiss.
 */
package com.weltania.android.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.AppConfig;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.SdkConstants;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRWebView;

import java.util.List;

@SuppressLint("JavascriptInterface")
public class FloatDialog extends BRBaseDialog implements RadioGroup.OnCheckedChangeListener
{
	/**
	 * Computed once when the dialog object is created. applyFullScreenParams compares the screen
	 * dimensions again on its own.
	 */
	private boolean portrait = BRUtils.getScreenHeight() > BRUtils.getScreenWidth();
	private BRWebView webView;
	private RadioGroup radioGroup;

	public FloatDialog()
	{
		super();
		setContentView(R.layout.weltania_control);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Runs from the constructor after field initializers, so portrait is already set; the tab
		// strip is built here in code.
		super.setContentView(layoutResID);
		this.webView = findViewById(R.id.brWebView);
		this.radioGroup = new RadioGroup(getContext());

		// Exposes this dialog to page scripts under the SDK's interface name.
		this.webView.addJavascriptInterface(this, SdkConstants.jsInterfaceName);

		int size = BRUtils.dpToPx(56f);
		// Strip is 56dp thick: full width when portrait is true, otherwise full height beside the
		// web view.
		radioGroup.setLayoutParams(new FrameLayout.LayoutParams(portrait ? ViewGroup.LayoutParams.MATCH_PARENT : size, portrait ? size : ViewGroup.LayoutParams.MATCH_PARENT));
		((LinearLayout) getContentView()).setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		radioGroup.setOrientation(portrait ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
		// Three placements: portrait appends the strip below the web view with bottom padding;
		// landscape with the float on the right appends it to the right with right padding;
		// landscape on the left inserts it at index 0, so it sits left of the web view with left
		// padding.
		boolean left = BRUIFloating.getInstance().isOnLeftSide();
		int padding = BRUtils.dpToPx(16f);
		if (portrait || !left) {
			if (portrait) radioGroup.setPadding(0, 0, 0, padding);
			else radioGroup.setPadding(0, 0, padding, 0);
			((LinearLayout) getContentView()).addView(radioGroup);
		}
		else {
			radioGroup.setPadding(padding, 0, 0, 0);
			((LinearLayout) getContentView()).addView(radioGroup, 0);
		}
		radioGroup.setBackgroundColor(Color.WHITE);
		radioGroup.setOnCheckedChangeListener(this);
		// Gravity pushes the tabs toward the screen edge on the strip's side.
		radioGroup.setGravity(portrait ? Gravity.BOTTOM : left ? Gravity.LEFT : Gravity.RIGHT);
	}

	@Override
	protected void applyFullScreenParams(WindowManager.LayoutParams params)
	{
		super.applyFullScreenParams(params);
		int screenW = BRUtils.getScreenWidth();
		int screenH = BRUtils.getScreenHeight();
		// The window width is the shorter screen side. For example, 1080x2340 portrait gives width
		// 1080 and height 1080*1.35 = 1458, anchored at the bottom.
		params.width = Math.min(screenW, screenH);
		if (screenH > screenW)
		{
			params.windowAnimations = R.style.weltania_bottom_in_out;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			params.height = (int) (params.width * 1.35f);
		}
		else {
			// In landscape the height stays as the base class set it, and the panel is 40dp wider
			// than the short side. It hugs the side where the float sits and slides in from that
			// side.
			params.width += BRUtils.dpToPx(40f);
			if (BRUIFloating.getInstance().isOnLeftSide()) {
				params.windowAnimations = R.style.weltania_left_in_out;
				params.gravity = Gravity.LEFT;
			}
			else {
				params.windowAnimations = R.style.weltania_right_in_out;
				params.gravity = Gravity.RIGHT;
			}
		}
	}

	@Override
	public void showDialog()
	{
		super.showDialog();
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		super.onShow(dialog);
		// Adds one button for each float item every time the dialog is shown. If the list is
		// empty, no tab is checked and nothing is loaded.
		List<BRLoginResult.FloatItem> floatItems = AppConfig.getLoginResult().getFloatItemData();
		if (BRUtils.isNotEmpty(floatItems))
		{
			for (BRLoginResult.FloatItem item : floatItems) {
				// RadioGroup gives each added child that has no id a generated one, and
				// onCheckedChanged relies on that id when it calls findViewById.
				radioGroup.addView(createRadioButton(item));
			}
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}
	}

	private RadioButton createRadioButton(final BRLoginResult.FloatItem item)
	{
		final Resources resources = getContext().getResources();
		final RadioButton button = new RadioButton(getContext()) {
			@Override
			protected void onDraw(Canvas canvas)
			{
				offsetDrawnText(this, canvas);
				super.onDraw(canvas);
			}
		};
		applyButtonPadding(button);
		// Transparent placeholders keep the layout stable until the icons arrive.
		setStateDrawables(button, resources.getDrawable(R.drawable.weltania_transparent), resources.getDrawable(R.drawable.weltania_transparent));
		BRUtils.httpGet(item.getPrimaryIcon(), null, new BRHttpListener()
		{
			@Override
			public boolean checkNetwork(BRValueListener<MessageDialog> listener)
			{
				return true;
			}

			@Override
			protected void onSuccess(final Response response) throws Throwable
			{
				Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				final BitmapDrawable primary = new BitmapDrawable(resources, bitmap);
				// The secondary icon is requested only after the primary succeeds. If either
				// request fails, the callback is empty, so the button keeps the placeholders, or
				// never gets its checked-state icon.
				BRUtils.httpGet(item.getSecondaryIcon(), null, new BRHttpListener()
				{
					@Override
					public boolean checkNetwork(BRValueListener<MessageDialog> listener)
					{
						return true;
					}

					@Override
					protected void onSuccess(Response response) throws Throwable
					{
						Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
						BitmapDrawable secondary = new BitmapDrawable(resources, bitmap);
						setStateDrawables(button, primary, secondary);
					}

					@Override
					protected void onFailure(Throwable e, String message) {}
				});
			}

			@Override
			protected void onFailure(Throwable e, String message) {}
		});
		// A zero main-axis size with weight 1 splits the strip evenly. In portrait, four tabs in a
		// 1080px strip get 270px each and are 36dp tall. In landscape each tab is 36dp wide and
		// shares the height.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(portrait ? 0 : BRUtils.dpToPx(36f), portrait ? BRUtils.dpToPx(36f) : 0);
		layoutParams.weight = 1f;
		// Checked text uses the theme color and unchecked text is gray.
		ColorStateList colorStateList = new ColorStateList(new int[][] {new int[] {android.R.attr.state_checked}, new int[] {-android.R.attr.state_checked}}, new int[] {resources.getColor(R.color.weltania_theme), Color.GRAY});
		// The size is set in pixels: 10sp converted to px, then multiplied by the configured font
		// scale.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.spToPx(10f) * AppConfig.getFontScale());
		button.setCompoundDrawablePadding(0);
		button.setIncludeFontPadding(false);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(colorStateList);
		button.setLayoutParams(layoutParams);
		// Removing the button drawable hides the radio circle, so only the icon and label show.
		button.setButtonDrawable(null);
		button.setText(item.getName());
		// onCheckedChanged reads this tag back as the base URL.
		button.setTag(item.getUrl());
		return button;
	}

	/**
	 * 8dp top when portrait is true; otherwise 8dp on the side facing the web view.
	 */
	private void applyButtonPadding(RadioButton button)
	{
		int paddingTop = 0;
		int paddingLeft = 0;
		if (portrait) paddingTop = BRUtils.dpToPx(8f);
		boolean isLeft = BRUIFloating.getInstance().isOnLeftSide();
		// In landscape with the float on the right, the strip sits on the right, so its
		// web-view-facing side is the left.
		if (!portrait && !isLeft) paddingLeft = BRUtils.dpToPx(8f);
		int paddingRight = !portrait && isLeft ? BRUtils.dpToPx(8f) : 0;
		button.setPadding(paddingLeft, paddingTop, paddingRight, 0);
	}

	// Pushes the top drawable and text down so that together they sit centered in the button
	private void offsetDrawnText(RadioButton button, Canvas canvas)
	{
		// Index 1 of the compound drawables is the top one.
		Drawable topDrawable = button.getCompoundDrawables()[1];
		if (BRUtils.isNotEmpty(topDrawable))
		{
			Paint.FontMetrics metrics = button.getPaint().getFontMetrics();
			float textHeight = metrics.descent - metrics.ascent;
			// The total stack is the full font line (bottom minus top) plus the icon height plus
			// the drawable padding.
			float totalHeight = metrics.bottom - metrics.top + topDrawable.getBounds().height() + button.getCompoundDrawablePadding();
			int paddingTop = (int) (button.getHeight() - totalHeight);
			button.setPadding(0, paddingTop, 0, 0);
			// The top padding drops the content to the bottom edge, and the negative translate
			// lifts it by half the gap. For example, height 100 and total 60 give padding 40 and a
			// translate of -20, so the content spans 20 to 80.
			canvas.translate(0f, (totalHeight - button.getHeight()) / 2f);
		}
	}

	private void setStateDrawables(RadioButton button, Drawable normal, Drawable checked)
	{
		int size = BRUtils.dpToPx(24f);
		StateListDrawable drawable = new StateListDrawable();
		// setCompoundDrawables uses the drawable's existing bounds, so the 24dp square must be set
		// here.
		drawable.setBounds(0, 0, size, size);
		// Unchecked shows the primary icon and checked shows the secondary.
		drawable.addState(new int[]{-android.R.attr.state_checked}, normal);
		drawable.addState(new int[]{android.R.attr.state_checked}, checked);
		button.setCompoundDrawables(null, drawable, null, null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Parameters are joined with '&', so the tag URL must already carry a query string. For
		// example, base "…?id=7", server "s1" and role "r9" give
		// "…?id=7&cpServerId=s1&cpRoleId=r9".
		String formatUrl = "%s&cpServerId=%s&cpRoleId=%s";
		RadioButton radioButton = group.findViewById(checkedId);
		// Without role info both ids become empty strings, and the parameters are still appended.
		String serverId = BRUtils.isNotEmpty(AppConfig.getRoleInfo()) ? AppConfig.getRoleInfo().getServerId() : "";
		String roleId = BRUtils.isNotEmpty(AppConfig.getRoleInfo()) ? AppConfig.getRoleInfo().getRoleId() : "";
		webView.loadUrl(String.format(formatUrl, radioButton.getTag(), serverId, roleId));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The web view's resume and pause follow the dialog's start and stop.
		webView.onResume();
		BRLogger.d("");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		webView.onPause();
		BRLogger.d("");
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// After dismissal the web view has been torn down.
		webView.destroyView();
		BRLogger.d("");
	}
}
