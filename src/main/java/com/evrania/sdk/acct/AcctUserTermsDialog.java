/*
 * Full-screen dialog that loads a terms page in a WebView and reports back when the user leaves
 * it. open shows the dialog, then loadUrl reads the URL from a string resource with the game id
 * substituted in. While the page loads, the page and the agree button stay hidden behind a
 * spinning progress icon until progress reaches 100. Tapping agree, pressing back, or having no
 * URL all go through cancel, and the cancel listener reports RESPONSE_OK to the callback in each
 * case.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;

public class AcctUserTermsDialog extends Dialog implements View.OnClickListener {

    private Button agreeBtn;
    private ImageView progressImgView;
    private int tempId;
    private int mLayoutId = 0;
    private TextView titleTv;
    private WebView webview;
    public Activity mActivity;
    public Context mContext;
    private AcctCallback callback;
    // 注册cancel监听器
    @SuppressWarnings("deprecation")
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        // Runs on every cancel path, so dismissing the terms with the back key counts as success
        // just like tapping agree.
        @Override
        public void onCancel(DialogInterface dialog) {
            R2Logger.e("----- AcctUserTermsDialog is cancelled -----");

            if (callback != null) {
                callback.onCompleted(AcctConstants.RESPONSE_OK, "success");
            }
        }
    };

    public AcctUserTermsDialog(Activity activity, AcctCallback cb) {
        // Fullscreen translucent theme with no title bar; the back key cancels the dialog, but
        // touching outside it does not.
        super(activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mActivity = activity;
        this.mContext = activity.getBaseContext();
        this.callback = cb;

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    public void initView() {
        mLayoutId = ResourceIdUtil.getLayoutId(mContext,
                "rt_acct_user_terms_view");
        setContentView(mLayoutId);

        tempId = ResourceIdUtil.getId(mContext,
                "rt_acct_user_terms_title_tv");
        titleTv = (TextView) findViewById(tempId);

        tempId = ResourceIdUtil.getId(mContext,
                "rt_acct_user_terms_progress_iv");
        progressImgView = (ImageView) findViewById(tempId);

        tempId = ResourceIdUtil.getId(mContext,
                "rt_acct_user_terms_wv");
        webview = (WebView) findViewById(tempId);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only the final value of 100 swaps the spinner for the page and the agree button;
                // lower values leave the spinner running. agreeBtn is assigned later in initView,
                // which is in time because loading starts only in open.
                if (progress == 100) {
                    progressImgView.clearAnimation();

                    progressImgView.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    agreeBtn.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, progress);
            }
        });

        tempId = ResourceIdUtil.getId(mContext,
                "rt_acct_user_terms_agree_bt");
        agreeBtn = (Button) findViewById(tempId);
        agreeBtn.setOnClickListener(this);

        setOnCancelListener(cancelListener);
    }

    /**
     * An empty URL cancels the dialog at once, and the cancel listener still reports success.
     */
    private void loadUrl() {
        String userTermsUrl = getUserTermsUrl();

        if (!TextUtils.isEmpty(userTermsUrl)) {
            webview.setVisibility(View.GONE);
            agreeBtn.setVisibility(View.GONE);

            progressImgView.setVisibility(View.VISIBLE);
            progressImgView.startAnimation(getRotateAniamtion());

            webview.loadUrl(userTermsUrl);

        } else {
            this.cancel();
        }
    }

    /**
     * Created on first use and reused for every later load.
     */
    private RotateAnimation anim = null;

    private RotateAnimation getRotateAniamtion() {
        // 加载进度图标的无限旋转动画
        if (null == anim) {

            // Pivot at the icon's centre: one full turn every 1500 ms at constant speed,
            // restarting each time until clearAnimation stops it.
            anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setStartOffset(-1);
            anim.setRepeatMode(Animation.RESTART);
            anim.setRepeatCount(Animation.INFINITE);
        }
        return anim;

    }

    /**
     * The page load starts even when the activity is finishing and the dialog was not shown.
     */
    @SuppressWarnings("deprecation")
    public void open() {

        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            this.show();
        }

        loadUrl();
    }

    public void onClick(View v) {
        this.cancel();
    }

    /**
     * String.replace swaps every occurrence of the literal text gameId. For example,
     * ".../terms?id=gameId" with game id 1234 becomes ".../terms?id=1234". A URL without that text
     * is returned unchanged.
     */
    public String getUserTermsUrl() {
        // 从字符串资源中读取User terms web page url
        int strIdUrl = ResourceIdUtil.getStringId(mContext,
                "rt_acct_user_terms_url");
        String userTermsUrl = mContext.getString(strIdUrl);

        // 将链接中的 gameId 占位符替换为实际的 game id
        String gameId = MetadataHelper.getGameId(mContext);

        if (userTermsUrl.contains("gameId")) {
            userTermsUrl = userTermsUrl.replace("gameId", gameId);

            R2Logger.i("user_terms_url new => " + userTermsUrl);
        }

        return userTermsUrl;
    }

    /**
     * Exceptions from the base cancel are caught and printed, so a failed dismiss does not reach
     * the caller.
     */
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
