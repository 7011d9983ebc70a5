/*
 * Shows a full-screen translucent dialog holding only a centered, tinted indeterminate spinner,
 * used as a loading indicator over an Activity. The layout is built in code in the constructor, so
 * callers only create it and call show or dismiss.
 */
package com.evrania.sdk.google.iab.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * r2 进度条
 */
public class R2LoadingView extends Dialog {

	public R2LoadingView(final Activity act) {
		// The dialog window belongs to the Activity, while the views inside are created with the
		// application context.
		super(act , android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		initView(act.getApplicationContext());
	}

	private void initView(final Context context) {
		// Touches outside do not dismiss it; the back key is not blocked here.
		setCanceledOnTouchOutside(false);
		FrameLayout container = new FrameLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frlp.gravity = Gravity.CENTER;
		
		
		ProgressBar loadingProgress = new ProgressBar(context);
		// SRC_IN keeps the spinner drawable's shape and replaces its color with the fixed one.
		loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DE3F05"), PorterDuff.Mode.SRC_IN);
		container.addView(loadingProgress, frlp);
		setContentView(container);

	}
	
}
