/*
 * A full-screen, translucent, title-less dialog that shows a centered indeterminate spinner on a
 * transparent background. The constructor keeps the owning Activity for canShow and builds the
 * views right away, so the dialog is ready to show once constructed. Callers can check canShow
 * before calling show(), because a dialog cannot be shown over an activity that is finishing.
 */
package com.evrania.sdk.tppay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends Dialog {

	private Activity mAct;

	public boolean canShow() {
		// False when the activity is missing or finishing.
		return mAct != null && !mAct.isFinishing();
	}

	public LoadingView(Activity context, boolean isCancelable) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = context;
		// The views are built with the application context, while the dialog itself is tied to the
		// Activity passed to super.
		initView(context.getApplicationContext(), isCancelable);
	}

	private void initView(Context context, boolean isCancelable) {
		// A touch outside never dismisses the dialog; only isCancelable decides whether the back
		// key can cancel it.
		setCanceledOnTouchOutside(false);
		setCancelable(isCancelable);

		FrameLayout loadingLayout = buildLayout(context);
		loadingLayout.addView(buildLoadingView(context), buildLayoutParams());
		setContentView(loadingLayout);
	}

	private ProgressBar buildLoadingView(Context context) {
		ProgressBar progressBar = new ProgressBar(context);
		// Tints only the spinner's indeterminate drawable with a fixed color; SRC_IN keeps the
		// drawable's shape.
		progressBar.getIndeterminateDrawable().setColorFilter(
				Color.parseColor("#DE3F05"), PorterDuff.Mode.SRC_IN);
		return progressBar;
	}

	private FrameLayout.LayoutParams buildLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	private FrameLayout buildLayout(Context context) {
		FrameLayout loadingLayout = new FrameLayout(context);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		return loadingLayout;
	}
}
