package com.evrania.sdk.tpp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.widget.R2LoadingView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class TppAct extends Activity implements View.OnClickListener {
    /**
     * Prefix a page navigates to in order to hand a result back. shouldOverrideUrlLoading
     * intercepts such URLs, and handleJsDataUrl strips this prefix before splitting the query.
     */
    private static final String JS_CALLBACK_URL_PATTERN = "rtandroidsdk://jstosdk/?";
    /**
     * Result codes shared by the page protocol and callback: 0 maps to onSuccess, 1 to onCancel,
     * and any other value, including 2, 404 and 505, to onError.
     */
    private static final int RST_CODE_SUCCESS = 0;
    private static final int RST_CODE_CANCELLED = 1;
    private static final int RST_CODE_FAILED = 2;
    /**
     * 404 is reported when the order request fails or productId is missing; 505 when the server or
     * the page returns data that can't be used.
     */
    private static final int RST_CODE_FAILED_TO_PLACE_ORDER = 404;
    private static final int RST_CODE_EXCEPTION_CODE = 505;

    /**
     * Intent extra keys, several of which double as POST field names in placeOrder. payRegion is
     * posted as areaCode instead, and user_id and productName are not posted.
     */
    private static final String USER_ID = "user_id";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_NAME = "productName";
    private static final String ROLE_ID = "roleId";
    private static final String SERVER_ID = "serverId";
    private static final String EXTRA_DATA = "extraData";
    private static final String GAME_CNO = "gameCno";

    private static final String PAY_REGION = "payRegion";
    private static final String PAY_CHANNEL = "payChannel";

    private static final String PAY_TYPE = "payType";

    /**
     * Static so that start can hand the caller's callback to the activity instance the system
     * creates. A later start call replaces it, and it keeps its value after the activity finishes.
     */
    public static R2Callback<String> payCallback;

    private volatile String productId;
    private volatile String productDisplayName;
    private volatile String roleId;
    private volatile String serverId;
    private volatile String extraData;
    private volatile String gameCno;
    private volatile String payRegion;
    private volatile String payChannel;
    private volatile String payType;

    /**
     * Lets placeOrder run on the first onResume only, so returning to the foreground does not post
     * a second order.
     */
    private volatile boolean isLoadingCalled = false;
    /**
     * Order number and payment URL from the server response; payUrl is what loading opens.
     */
    private volatile String cno;
    private volatile String payUrl;

    RelativeLayout contentRootLayout;
    RelativeLayout backView;
    RelativeLayout cancleView;
    TextView titleTv;
    LinearLayout webViewContainer;
    ProgressBar progressBar;

    private WebView payWebView;

    /**
     * File-picker callbacks handed over by the page's file inputs: openFileChooser stores the
     * single-Uri form and onShowFileChooser the array form.
     */
    private volatile ValueCallback<Uri> uploadMessage;
    private volatile ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Handles the order response. Each branch first dismisses the loading dialog, then returns
     * quietly if the user already cancelled it, because the dialog's cancel listener has already
     * reported and closed the activity.
     */
    private R2Callback<ResponseBaseData> placeOrderCallback = new R2Callback<ResponseBaseData>() {
        @Override
        public void onSuccess(ResponseBaseData result) {
            dismissLoadingView();
            if (isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
                return;
            }

            // The response must carry a non-empty url or the caller gets error 505; cno is stored
            // as given, even if empty.
            final String paymentUrl = result.getRespValueByKey("url");
            final String sdkCno = result.getRespValueByKey("cno");

            if (!TextUtils.isEmpty(paymentUrl)) {
                onPlaceOrderSucceeded(sdkCno, paymentUrl);
            } else {
                callback(RST_CODE_EXCEPTION_CODE, "invalid data from the sdk server", "");
            }
        }

        @Override
        public void onCancel() {
            dismissLoadingView();
            if (isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
                return;
            }

            callback(RST_CODE_CANCELLED, "cancelled", "");
        }

        @Override
        public void onError(R2Error error) {
            dismissLoadingView();
            if (isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
                return;
            }

            // A server code of -404 is treated as a cancellation, so the caller receives onCancel;
            // any other code becomes error 404 carrying the server's description.
            if ("-404".equalsIgnoreCase(error.getCode())) {
                callback(RST_CODE_CANCELLED, "cancelled", "");
            } else {
                callback(RST_CODE_FAILED_TO_PLACE_ORDER, error.getDesc(), "");
            }
        }
    };

    /**
     * Entry point used by TppApi. Empty or null arguments are left out of the intent, so onCreate
     * reads them back as null. NEW_TASK is added because context may not be an Activity, and
     * starting an activity from such a context requires it.
     */
    public static void start(Context context, String userId, String productId, String productDisplayName, String roleId, String serverId, String extraData, String gameCno, String payRegion, String payChannel, String payType, R2Callback<String> callback) {
        // Set before the activity starts so that even onCreate's early failure path can reach the
        // caller.
        TppAct.payCallback = callback;
        Intent intent = new Intent(context, TppAct.class);
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra(USER_ID, userId);
        }
        if (!TextUtils.isEmpty(productId)) {
            intent.putExtra(PRODUCT_ID, productId);
        }
        if (!TextUtils.isEmpty(productDisplayName)) {
            intent.putExtra(PRODUCT_NAME, productDisplayName);
        }
        if (!TextUtils.isEmpty(roleId)) {
            intent.putExtra(ROLE_ID, roleId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            intent.putExtra(SERVER_ID, serverId);
        }
        if (!TextUtils.isEmpty(extraData)) {
            intent.putExtra(EXTRA_DATA, extraData);
        }
        if (!TextUtils.isEmpty(gameCno)) {
            intent.putExtra(GAME_CNO, gameCno);
        }
        if (!TextUtils.isEmpty(payRegion)) {
            intent.putExtra(PAY_REGION, payRegion);
        }
        if (!TextUtils.isEmpty(payChannel)) {
            intent.putExtra(PAY_CHANNEL, payChannel);
        }

        if (!TextUtils.isEmpty(payType)) {
            intent.putExtra(PAY_TYPE, payType);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        this.productId = intent.getStringExtra(PRODUCT_ID);
        this.productDisplayName = intent.getStringExtra(PRODUCT_NAME);
        this.roleId = intent.getStringExtra(ROLE_ID);
        this.serverId = intent.getStringExtra(SERVER_ID);
        this.extraData = intent.getStringExtra(EXTRA_DATA);
        this.gameCno = intent.getStringExtra(GAME_CNO);

        this.payRegion = intent.getStringExtra(PAY_REGION);
        this.payChannel = intent.getStringExtra(PAY_CHANNEL);
        this.payType = intent.getStringExtra(PAY_TYPE);

        // productId is the only required field. Without it, the caller gets error 404 and the
        // activity closes before any layout is built; quitNow then skips the WebView teardown
        // because payWebView is still null.
        if (TextUtils.isEmpty(this.productId)) {
            callback(RST_CODE_FAILED_TO_PLACE_ORDER, "productId is needed", "");
            finish();
            return;
        }

        // Views are looked up by resource name through ResourceIdUtil, so the rt_tpp_act layout
        // must contain each of these names.
        setContentView(ResourceIdUtil.getLayoutId(getBaseContext(), "rt_tpp_act"));
        contentRootLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_content_root_container"));
        backView = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_back_c"));
        backView.setOnClickListener(this);
        cancleView = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_cancel_c"));
        cancleView.setOnClickListener(this);
        titleTv = (TextView) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_header_title_tv"));
        if (!TextUtils.isEmpty(this.productDisplayName)) {
            titleTv.setText(this.productDisplayName);
        }
        progressBar = findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_progress_bar"));
        webViewContainer = findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_wv_container"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is created in code with this activity as its context and added to the
        // container to fill it; quitNow and onDestroy remove it again.
        payWebView = new WebView(this);
        payWebView.setLayoutParams(layoutParams);
        webViewContainer.addView(payWebView);

        WebSettings webSettings = payWebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Each load fetches the payment page from the network instead of from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        //创建一个Object与本地通讯
        payWebView.addJavascriptInterface(this, "rtsdkobj");

        //设置WebViewClient
        payWebView.setWebViewClient(webViewClient);

        //设置WebChromeClient
        payWebView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoadingCalled) {
            isLoadingCalled = true;
            placeOrder();
        }
    }

    /**
     * Posts the order as an authenticated sdkStoreOrder request, and the async result arrives in
     * placeOrderCallback. Null fields are passed to addPostData as they are, but payType is added
     * only when non-empty, so a call through paySA, whose payType is empty, sends no payType
     * field.
     */
    private void placeOrder() {
        showLoadingView();
        RTApiRequest request = new RTApiRequest(getBaseContext(), "enplatPay", "sdkStoreOrder");
        request.setLoginToken();
        request.addPostData(PRODUCT_ID, this.productId);
        request.addPostData(ROLE_ID, this.roleId);
        request.addPostData(SERVER_ID, this.serverId);
        request.addPostData(EXTRA_DATA, this.extraData);
        request.addPostData(GAME_CNO, this.gameCno);
        request.addPostData("areaCode", this.payRegion);
        request.addPostData(PAY_CHANNEL, this.payChannel);
        if (!TextUtils.isEmpty(this.payType)){
            request.addPostData(PAY_TYPE, this.payType);
        }
        request.executeAsyncWithCallback(placeOrderCallback);
    }

    /**
     * Runs from placeOrderCallback.onSuccess: keeps the server's order number and URL, then opens
     * the URL.
     */
    private void onPlaceOrderSucceeded(final String sdkCno, final String loadingPayUrl) {
        this.cno = sdkCno;
        this.payUrl = loadingPayUrl;

        loading();
    }

    private void loading() {
        // Concatenation always gives loadUrl a non-null argument; a null payUrl would become the
        // text null.
        payWebView.loadUrl(payUrl + "");
    }

    /**
     * Builds one URL-encoded query pair with a leading ampersand, or returns an empty string when
     * either part is empty or encoding fails. For name a and value x y it yields &a=x+y.
     */
    private String buildParam(final String name, final String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return "";
        } else {
            try {
                return "&" + name + "=" + URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            R2Logger.d("try to load => " + url);
            if (url.startsWith(JS_CALLBACK_URL_PATTERN)) {//javascript传送数据给android
                handleJsDataUrl(url);
                return true;
            }

            if (url.startsWith("intent://")) {
                try {
                    if (url.startsWith("intent://")) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                R2Logger.e("ignore url starting with intent...");
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            R2Logger.d("onPageStarted => " + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            R2Logger.d("onPageFinished => " + url);
            super.onPageFinished(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is reset to 0, so it looks empty once a page finishes instead of
            // staying full.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        // openFileChooser is not a public WebChromeClient method, so it carries no @Override.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            R2Logger.d("webChromeClient.openFileChooser(...) called");
            uploadMessage = valueCallback;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            R2Logger.d("webChromeClient.onShowFileChooser(...) called");
            // Returning true tells the WebView that the app takes over this chooser request and
            // the filePathCallback that comes with it.
            uploadMessageAboveL = filePathCallback;
            return true;
        }

    };

    private void handleJsDataUrl(final String jsDataUrl) {
        HashMap<String, String> jsDataMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(jsDataUrl)) {
            String temp = jsDataUrl.replace(JS_CALLBACK_URL_PATTERN, "");
            R2Logger.e("parsing js callback data => " + temp);
            String[] items = temp.split("&");
            if (items.length > 0) {
                for (String item : items) {
                    if (item != null && item.contains("=")) {
                        String[] kvs = item.split("=");
                        if (kvs.length == 2) {
                            try {
                                if (!TextUtils.isEmpty(kvs[0]) && !TextUtils.isEmpty(kvs[1])) {
                                    jsDataMap.put(kvs[0], URLDecoder.decode(kvs[1], "utf-8"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        handleJsDataMap(jsDataMap);
    }

    /**
     * Turns the page's fields into one report. A missing code defaults to 505 and a missing msg to
     * unknown, so an empty map ends as error 505 unknown. A non-integer code such as abc throws in
     * parseInt and is reported as 505 with the text invalid callback data from js. Only success
     * passes data on; codes other than 0 and 1 reach onError with the page's own number.
     */
    private void handleJsDataMap(final HashMap<String, String> dataMap) {
        String code = "";
        String message = "";
        String data = "";

        try {
            code = dataMap.get("code");
            if (TextUtils.isEmpty(code)) code = "505";
            message = dataMap.get("msg");
            if (TextUtils.isEmpty(message)) message = "unknown";
            data = dataMap.get("data");
            if (TextUtils.isEmpty(data)) data = "";

            final int codeValue = Integer.parseInt(code);
            if (codeValue == RST_CODE_SUCCESS) {
                R2Logger.d("TppAct => Pay Successfully");
                callback(RST_CODE_SUCCESS, "success", data);
            } else if (codeValue == RST_CODE_CANCELLED) {
                callback(RST_CODE_CANCELLED, message, "");
            } else if (codeValue == RST_CODE_FAILED) {
                callback(RST_CODE_FAILED, message, "");
            } else {
                callback(codeValue, message, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback(RST_CODE_EXCEPTION_CODE, "invalid callback data from js", "");
        }
    }

    /**
     * Steps back through the WebView's history first; once there is no earlier page, the flow ends
     * as a cancellation. Does nothing after quitNow has nulled the WebView.
     */
    private void goBack() {
        R2Logger.e("try to go back...");
        if (this.payWebView == null) {
            return;
        }
        if (this.payWebView.canGoBack()) {
            this.payWebView.goBack();
        } else {
            callback(RST_CODE_CANCELLED, "cancelled", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it walks the web history through goBack instead of
        // finishing the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (DeviceUtil.canDoing() == false) {
            return;
        }

        if (v == backView) {
            goBack();
        } else if (v == cancleView) {
            callback(RST_CODE_CANCELLED, "cancelled", "");
        }
    }

    /**
     * The single reporting path for codes: it does nothing after the loading dialog was cancelled.
     * Otherwise it posts to the UI thread, so the caller's callback and the teardown run there
     * whichever thread calls this. quitNow runs whether or not payCallback is set, but it is
     * skipped if payCallback throws.
     */
    private void callback(final int code, final String msg, final String data) {
        if (isPlaceOrderProcessCancelled) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (payCallback != null) {
                        if (code == RST_CODE_SUCCESS) {
                            payCallback.onSuccess(data);
                        } else if (code == RST_CODE_CANCELLED) {
                            payCallback.onCancel();
                        } else {
                            payCallback.onError(new R2Error("" + code, msg));
                        }
                    }
                    quitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the content so the page disappears before teardown. It then detaches and destroys the
     * WebView and nulls it, so goBack and onDestroy skip it. Teardown errors are caught, so finish
     * is still reached.
     */
    private void quitNow() {
        if (payWebView != null) {
            if (contentRootLayout != null) {
                contentRootLayout.setVisibility(View.INVISIBLE);
            }
            try {
                payWebView.clearHistory();

                ((ViewGroup) payWebView.getParent()).removeView(payWebView);
                payWebView.destroy();

                payWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Callable from page JavaScript as rtsdkobj.jsdatatosdk; it logs the string it receives. Such
     * calls arrive on a WebView background thread, so any UI work here has to go through
     * runOnUiThread.
     */
    @JavascriptInterface
    public void jsdatatosdk(final String data) {
        R2Logger.e("Js Passed Data => " + data);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Dialog shown while the order request is in flight: each showLoadingView creates a new one,
     * and dismissLoadingView nulls it.
     */
    private R2LoadingView loadingDialogView = null;
    /**
     * Set once the user cancels the loading dialog. From then on, callback and placeOrderCallback
     * report nothing, since the cancel listener has already told the caller.
     */
    private volatile boolean isPlaceOrderProcessCancelled = false;

    public void showLoadingView() {
        try {
            loadingDialogView = new R2LoadingView(this);
            // The back key can cancel the dialog, but a touch outside it cannot. Cancelling
            // reports onCancel straight to payCallback, bypassing callback, and closes the
            // activity.
            loadingDialogView.setCancelable(true);
            loadingDialogView.setCanceledOnTouchOutside(false);
            loadingDialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    R2Logger.e("===== the place order process is cancelled by the user =====");
                    isPlaceOrderProcessCancelled = true;

                    if (payCallback != null) {
                        payCallback.onCancel();
                    }

                    quitNow();
                }
            });
            loadingDialogView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingView() {
        try {
            if (loadingDialogView != null && loadingDialogView.isShowing()) {
                loadingDialogView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled even when dismiss throws, so a later call never touches the old dialog.
        loadingDialogView = null;
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing and tears down the WebView, unless quitNow has
        // already nulled it.
        dismissLoadingView();
        if (payWebView != null) {
            webViewContainer.removeView(payWebView);
            payWebView.destroy();
        }
        super.onDestroy();
    }
}
