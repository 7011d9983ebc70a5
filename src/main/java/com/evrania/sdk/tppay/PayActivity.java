/*
 * Shows a payment page in a full-screen WebView and reports one result code and message back to
 * the caller. The static pay() stores the callback in a static field and starts the activity with
 * the payment URL and type as extras. onCreate builds a title bar, a thin progress bar and the
 * WebView in code, then loads the URL. The flow ends when the page calls callback through the
 * JavaScript bridge, or when the user cancels with back or the close icon. Every path goes through
 * doCallback, which fires the stored callback, clears it and finishes the activity.
 */
package com.evrania.sdk.tppay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.tppay.callback.PayCallback;
import com.evrania.sdk.tppay.utils.LogUtil;
import com.evrania.sdk.tppay.utils.ResUtils;

import java.util.Locale;

import org.json.JSONObject;

public class PayActivity extends Activity {

    /**
     * Intent extra keys, written by pay() and read back in onCreate.
     */
    private static final String PAYMENT_TYPE = "paymenttype";
    private static final String PAYMENT_URL = "paymenturl";


    private WebView mWebView;
    private ProgressBar mProgressBar;

    private LinearLayout mainLayout;

    private RelativeLayout titlePanel;
    private ImageView cancelIv, deleteIv;
    private TextView titleTv;
    /**
     * Set once the completion page has loaded. From then on back presses are ignored and the title
     * bar with its icons is hidden, so the flow can end only through the page's callback.
     */
    private boolean isPendingOrCompleted;


    /**
     * Static so the callback passed to pay() reaches the activity instance that the Intent
     * creates. doCallback nulls it after use, so it fires once, and a second pay() before then
     * replaces it.
     */
    private static PayCallback cb;

    /**
     * Callers pass a non-activity context (R2TPPayAPI passes the application context), which is
     * why FLAG_ACTIVITY_NEW_TASK is added; starting an activity from such a context without it
     * throws.
     */
    public static void pay(Context context, String paymenturl, String paymenttype, PayCallback callback) {
        LogUtil.d("PayActivity pay() called");
        PayActivity.cb = callback;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PAYMENT_URL, paymenturl);
        intent.putExtra(PAYMENT_TYPE, paymenttype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public WebViewClient wvClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("r2_sdk", "shouldOverrideUrlLoading, url = " + url);
            // Links starting with "sms" go to the device's messaging app through ACTION_SENDTO.
            // Returning true keeps the WebView from loading them itself, even when no app handles
            // the intent. Every other URL returns false and loads in the WebView.
            if (url.startsWith("sms")) { //跳转到短信
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("r2_sdk", "no app for " + url);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("r2_sdk", "onPageStarted start to load - " + url);
            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("r2_sdk", "finish loading - " + url);
            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.GONE);
            }
            // Reaching the completion page marks the payment as pending or completed. Hiding the
            // title bar removes the back and close icons, and onBackPressed then returns early.
            if(url.contains("://m.gamestudio.example/codapay/Complete.php")) {
                isPendingOrCompleted = true;
                titlePanel.setVisibility(View.GONE);
            }
        }
    };

    public WebChromeClient wcClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != mProgressBar) {
                mProgressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                Log.e("r2_sdk", "loading progress is done");
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e("r2_sdk", "onConsoleMessage = " + consoleMessage.message());
            // Returning true marks page console messages as handled after they are written to the
            // log.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("r2_sdk", "PayActivity - onCreate() called");


        int res = LinearLayout.LayoutParams.FILL_PARENT;
        mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(res, res));
        mainLayout.setOrientation(LinearLayout.VERTICAL);


        Intent intent = getIntent();
        // Without an intent there is no URL to load, so the activity closes before any views are
        // built.
        if (null == intent) {
            finish();
            return;
        }
        String paymenttype = intent.getStringExtra(PAYMENT_TYPE);
        String requestUrl = intent.getStringExtra(PAYMENT_URL);

        // Must run before loadUrl, because setupViews is what creates mWebView.
        setupViews(paymenttype);

        setContentView(mainLayout);


        Log.e("r2_sdk", "PayActivity - requestUrl = " + requestUrl);
        mWebView.loadUrl(requestUrl);

    }

    /**
     * Builds the layout top to bottom. First a 40dp title bar with the back arrow at the left, the
     * close icon at the right and the upper-cased payment type centred. Then a 3dp horizontal
     * progress bar ranging 0 to 100. Last, the WebView filling the rest.
     */
    private void setupViews(String paymentType) {
        titlePanel = new RelativeLayout(this);
        titlePanel.setBackgroundColor(Color.parseColor("#DE3F05"));

        cancelIv = new ImageView(this);
        cancelIv.setBackgroundResource(ResUtils.getDrawableId(getBaseContext(), "r2_pay_return_arrow"));

        deleteIv = new ImageView(this);
        deleteIv.setBackgroundResource(ResUtils.getDrawableId(getBaseContext(), "r2_pay_cancel_icon"));

        RelativeLayout.LayoutParams cancelIvParams = new RelativeLayout.LayoutParams(ResUtils.dip2px(getBaseContext(), 20), ResUtils.dip2px(getBaseContext(), 20));
        cancelIvParams.setMargins(ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10));
        cancelIv.setLayoutParams(cancelIvParams);
        cancelIv.setClickable(true);
        cancelIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow behaves like the hardware back key: it steps back through the
                // page history first and cancels only when there is none.
                onBackPressed();
            }
        });

        RelativeLayout.LayoutParams deleteIvParams = new RelativeLayout.LayoutParams(ResUtils.dip2px(getBaseContext(), 20), ResUtils.dip2px(getBaseContext(), 20));
        deleteIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteIvParams.setMargins(ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10), ResUtils.dip2px(getBaseContext(), 10));
        deleteIv.setLayoutParams(deleteIvParams);
        deleteIv.setClickable(true);
        deleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon cancels at once with -404, whatever the page history.
                doCallback(-404, "cancelled");
            }
        });

        titleTv = new TextView(this);
        RelativeLayout.LayoutParams titleTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setLayoutParams(titleTvParams);
        // Locale.US keeps upper-casing independent of the device locale; under a Turkish locale,
        // for example, "i" would become a dotted capital.
        titleTv.setText((paymentType.toUpperCase(Locale.US)));
        titleTv.setTextColor(Color.BLACK);
        titleTv.getPaint().setFakeBoldText(true);

        titlePanel.addView(cancelIv);
        titlePanel.addView(deleteIv);
        titlePanel.addView(titleTv);
        mainLayout.addView(titlePanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ResUtils.dip2px(getBaseContext(), 40)));

        mProgressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setBackgroundColor(Color.parseColor("#ffffffff"));
        mainLayout.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ResUtils.dip2px(getBaseContext(), 3)));

        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);
        // Raises the minimum font size by 8 over the WebView's default.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(wvClient);
        mWebView.setWebChromeClient(wcClient);

        // Exposes this activity to page scripts under the name R2CodaPaySdk. Only methods
        // annotated @JavascriptInterface, here callback, are callable from the page.
        mWebView.addJavascriptInterface(this, "R2CodaPaySdk");
        mainLayout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void onBackPressed() {
        if(isPendingOrCompleted) {
            return;
        }
        // Web history is consumed first. Only with no history left does back report a user cancel
        // (-404).
        if(null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            doCallback(-404, "cancelled");
        }
    }

    @JavascriptInterface
    public void callback(String resultInJsonFormat) {
        Log.e("r2_sdk", "R2PaySdk.callback called - " + resultInJsonFormat);
        int code = -505;
        String msg = "unknown";
        if(null != resultInJsonFormat && !"".equals(resultInJsonFormat)) {
            try {
                JSONObject json = new JSONObject(resultInJsonFormat);
                code = json.optInt("code", -505);
                msg = json.optString("msg", "unknown");
                Log.i("r2_sdk", "CodaPay Return Result = [ code = " + code + ",msg = " + msg + "]");
            } catch (Exception e) {
                Log.e("r2_sdk", "R2PaySdk.callback called - " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        doCallback(code, msg);
    }


    /**
     * Posts to the UI thread so the callback and finish run there whichever thread calls in.
     * Because cb is cleared after firing, a later call, such as a back press after the page's
     * callback, only finishes the activity.
     */
    public void doCallback(final int code, final String msg){
        Log.d("r2_sdk", "code = " + code + ", msg = " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != cb) {
                    cb.callback(code, msg);
                    cb = null;
                }
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
