/*
 * An ImageView showing the SDK logo drawable, scaled to fit inside its bounds while keeping its
 * aspect ratio.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.weltania.android.R;

/**
 * The float ball itself: the SDK's logo.
 */
public class BRFloating extends ImageView {

    public BRFloating(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(R.drawable.weltania_logo_);
    }
}
