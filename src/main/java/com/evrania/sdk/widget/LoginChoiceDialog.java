/*
 * Builds a non-cancelable confirm/cancel dialog from a layout looked up by resource name. Its
 * content area gets one centered text line per given string, and the window is sized to the widest
 * line. Button clicks go through onClick to an optional OnChoiceListener, and nothing here
 * dismisses the dialog on click.
 */
package com.evrania.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;

public class LoginChoiceDialog extends Dialog implements View.OnClickListener {

	public static interface OnChoiceListener {
		public void onConfirm();
		public void onCancel();
	}

	public View mainView;
	private LinearLayout dialogContent;
	private Button confirmButton;
	private Button cancelButton;


	public OnChoiceListener onChoiceListener;

	/**
	 * Public and static, so a change applies to every dialog sized afterwards. This is the
	 * horizontal margin added to the widest line.
	 */
	public static int SPACE_IN_DIP = 20;

	@SuppressLint("InflateParams")
	public LoginChoiceDialog(Context context, String[] contents) {


		super(context, ResourceIdUtil.getStyleId(context, "r2_base_dialog_style"));
		LayoutInflater inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(ResourceIdUtil.getLayoutId(context, "r2_login_login_choice_view"), null);
		setContentView(mainView);
		setCancelable(false);

		dialogContent = (LinearLayout)findViewById(ResourceIdUtil.getId(context, "r2_base_dialog_content"));
		confirmButton = (Button)findViewById(ResourceIdUtil.getId(context, "r2_login_dialog_confirm_btn"));
		cancelButton = (Button)findViewById(ResourceIdUtil.getId(context, "r2_login_dialog_cancel_btn"));

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);


		// Null or empty contents leave the content area empty and the window width untouched.
		if (contents != null && contents.length > 0) {
			int maxViewWidth = 0;
			for (String text : contents) {
				TextView textView = new TextView(context);
				textView.setText(text);
				textView.setTextColor(Color.parseColor("#ff626262"));
                textView.setTextSize(18f);
				textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				// Each line is measured before it is added, so the loop ends holding the widest
				// natural width.
				int viewWidth = getViewWidth(textView);
				if (viewWidth > maxViewWidth) {
					maxViewWidth = viewWidth;
				}

				addViewToContent(textView);
			}
			if (maxViewWidth != 0) {
				setDialogWidth(maxViewWidth);
			}
		}
	}

	public void addViewToContent(View v) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogContent.addView(v, params);
	}
	
	public int getViewWidth(View view) {
		// UNSPECIFIED specs impose no limit, so the measured width is the text's own width, and 5
		// px is added to it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return (view.getMeasuredWidth() + 5);
	}
	
	@SuppressLint("NewApi")
	public void setDialogWidth(int width) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Example: a 300 px line becomes 305 in getViewWidth. If 20 dip is 40 px, that gives 345,
		// which is kept because it is under 70% of a 1080 px screen (756). A 1000 px line would be
		// cut to 756.
		params.width = width + DimensionUtil.dip2px(getContext(), SPACE_IN_DIP);
		int maxWidth = DimensionUtil.getScreenWidth(getContext());
		if (params.width > (maxWidth * 0.7)) {
			params.width = (int)(maxWidth * 0.7);
		}
	}
	
	public void setOnChoiceListener(OnChoiceListener listener) {
		onChoiceListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Buttons are compared by identity, and clicks are ignored while no listener is set.
		if (confirmButton == v){
			if (onChoiceListener != null) {
				onChoiceListener.onConfirm();
			}
		} else if (cancelButton == v) {
			if (onChoiceListener != null) {
				onChoiceListener.onCancel();
			}
		}
	}
	
}
