/*
 * Shows a full-screen translucent dialog as a busy indicator. It holds only a centered, tinted
 * indeterminate spinner over a transparent layer, and touches outside the content do not cancel
 * it.
 */
package com.evrania.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class R2LoadingView extends Dialog{

    public R2LoadingView(Activity act) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        initView(act.getBaseContext());
    }

    private void initView(Context context) {
        setCanceledOnTouchOutside(false);

        FrameLayout.LayoutParams layoutParams = null;
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(Color.TRANSPARENT);

        /*loading ico*/
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar progress = new ProgressBar(context);
        // SRC_IN keeps the spinner drawable's shape but paints it entirely in the given colour.
        progress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DE3F05"), PorterDuff.Mode.SRC_IN);
        layer.addView(progress, layoutParams);

        setContentView(layer);
    }
}
