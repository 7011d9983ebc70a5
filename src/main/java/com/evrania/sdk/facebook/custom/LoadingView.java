/*
 * Provides a full-screen translucent dialog that shows nothing but a centred, tinted,
 * indeterminate progress spinner. Its two factory methods differ only in whether the back key can
 * dismiss it.
 */
package com.evrania.sdk.facebook.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends Dialog {
	
	public static LoadingView initView(Activity act) {
		return new LoadingView(act, false);
	}
	
	public static LoadingView initCancelableView(Activity act) {
		return new LoadingView(act, true);
	}
	
	private Activity mAct;
	@Override
	public void show() {
		// Skips showing once the owning activity is finishing, so the dialog is never attached to
		// an activity that is going away.
		if (mAct != null && !mAct.isFinishing()) {
			super.show();
		}
	}
	
	private LoadingView(Activity act, boolean cancelable) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = act;
		initView(act.getApplicationContext(), cancelable);
	}
	
	private void initView(Context context, boolean cancelable) {
		// Touches outside the spinner never dismiss it; only the cancelable flag from the factory
		// decides whether back can cancel it.
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
		
		FrameLayout view = new FrameLayout(context);
		view.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DE3F05"), PorterDuff.Mode.SRC_IN);
		view.addView(progressBar, params);
		setContentView(view);
	}
	
}
