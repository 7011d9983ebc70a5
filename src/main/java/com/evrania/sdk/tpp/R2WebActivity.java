/*
 * Shows a web page in a WebView and hands the current role's order details to it. start keeps the
 * callback in a static field and launches the activity with a URL and a serializable R2OrderInfo.
 * onCreateView reads these back, builds a JSON string of the user, server, role and product
 * fields, sets up the WebView and loads the URL. After each page finishes loading, that JSON is
 * passed to the page's getSDKUserInfo function. The page can call back through a registered object
 * to close the screen or hide the title bar. Links that are not http or https go to other apps,
 * and the back key steps through the WebView's history first.
 */
package com.evrania.sdk.tpp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.base.BaseActivity;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2OrderInfo;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class R2WebActivity extends BaseActivity {

    /**
     * Name under which the page's JavaScript sees the bridge object as a global.
     */
    private static final String INTERFACE_NAME = "rtsdkobj";
    /**
     * Intent extra keys written by start and read back by getStartIntent.
     */
    private static final String WEB_URL = "WEB_URL";
    private static final String ORDER_INFO = "orderInfo";

    public static final String TAG = R2WebActivity.class.getSimpleName();
    /**
     * Appended to the default user agent, followed by the app version name; for version 1.2.0 the
     * result is the default UA, then this suffix, then 1.2.0.
     */
    public static final String USER_AGENT = "/r2game_mobile_android_sdk";
    /**
     * JSON text passed to getSDKUserInfo. If it is never filled, loadData calls getSDKUserInfo()
     * with no argument.
     */
    private String mRoleInfo = "";
    private String mUrl = "";

    private R2OrderInfo mOrderInfo;
    /**
     * Static because start sets it before the activity exists; a later start replaces the earlier
     * caller's callback.
     */
    public static R2Callback<String> mPayCallback;
    private ProgressBar mPB;
    WebView mWebView;

    public static void start(Context context, String urlPath, R2OrderInfo orderInfo, R2Callback<String> callback) {
        mPayCallback = callback;
        Intent intent = new Intent(context, R2WebActivity.class);
        intent.putExtra(ORDER_INFO, orderInfo);
        intent.putExtra(WEB_URL, urlPath);
        // Lets start launch the screen from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView() {
        // Fills mUrl and mRoleInfo, which loadingUrl and loadData read later, so it must run
        // before the WebView is set up.
        getStartIntent();
        View view;
        // Layout and view ids are looked up by resource name, so the layout must contain views
        // named progressBar_top and webView.
        view = inflateViewByXML("activity_webview");
        mPB = (ProgressBar) findViewByName(view, "progressBar_top");
        mWebView = (WebView) findViewByName(view, "webView");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持通过JS打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        String currentUA = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(currentUA + USER_AGENT + DeviceUtil.getAppVersionName(getBaseContext()));

        R2Logger.d(TAG, "当前浏览器的ua：" + currentUA + USER_AGENT + DeviceUtil.getAppVersionName(getBaseContext()));
        // A subclass can override getJsCallJavaInterface to return null, which skips registering
        // the bridge.
        if (getJsCallJavaInterface() != null) {
            mWebView.addJavascriptInterface(getJsCallJavaInterface(), INTERFACE_NAME);//注册接口给js调用
        }
        mWebView.setWebViewClient(wvClient);

        mWebView.setWebChromeClient(wcClient);
        loadingUrl();
        return view;
    }

    private void getStartIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mUrl = intent.getStringExtra(WEB_URL);
        // R2OrderInfo must be Serializable to travel in the intent; a missing order or an empty
        // URL closes the screen.
        mOrderInfo = (R2OrderInfo) intent.getSerializableExtra(ORDER_INFO);
        if (mOrderInfo == null || TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        R2Logger.d(TAG, "mOrderInfo----:" + mOrderInfo);

        // These keys form the object the page's getSDKUserInfo receives. When put is given a null
        // value, org.json leaves that key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mOrderInfo.getUserId());
            jsonObject.put("serverId", mOrderInfo.getServerId());
            jsonObject.put("roleId", mOrderInfo.getRoleId());
            jsonObject.put("product_id", mOrderInfo.getProduct_id());
            jsonObject.put("roleName", mOrderInfo.getRoleName());
            jsonObject.put("roleLevel", mOrderInfo.getRoleLevel());
            mRoleInfo = jsonObject.toString();
            R2Logger.d(TAG, "mRoleInfo----:" + mRoleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * WebViewClient
     */
    public WebViewClient wvClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            R2Logger.d(TAG, "加载的url----》》" + url);

            // Only http and https stay in the WebView, by returning false. Any other scheme, such
            // as tel:, is offered to the system with ACTION_VIEW, and the load is cancelled by
            // returning true even when no app opens it.
            String scheme = Uri.parse(url).getScheme();
            switch (scheme) {
                case "http":
                case "https"://都不进入该case
                    break;
                default:
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            R2Logger.d(TAG, "页面加载开始:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {//执行js必须等网页加载完成才回调，加载过程中的网页执行js可能会拿不到window等对象
            R2Logger.d(TAG, "finish loading - " + url);
            if (mPB != null) {
                mPB.setVisibility(View.GONE);
            }
            loadData();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mPB.setVisibility(View.GONE);
            R2Logger.e(TAG, "页面加载失败");
        }
    };

    /**
     * WebChromeClient
     */
    public WebChromeClient wcClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            R2Logger.i(TAG, "当前加载进度:" + newProgress);

            // At 100 the bar hides. At any lower value the bar is shown again if hidden and set to
            // that value, so a new navigation reporting 10 brings it back at 10.
            if (newProgress == 100) {
                mPB.setVisibility(View.GONE);
            } else {
                if (mPB.getVisibility() == View.GONE) {
                    mPB.setVisibility(View.VISIBLE);
                }
                mPB.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            R2Logger.i(TAG, "onConsoleMessage = " + msg);
            // Returning true marks the message handled, so this log line is the only record of it.
            return true;
        }
    };

    //加载url
    private void loadingUrl() {
        mWebView.loadUrl(mUrl);
    }

    //调用页面js方法,传值给js
    private void loadData() {
        // evaluateJavascript exists from API 19 and returns the script's result to the callback;
        // older versions run the same script through a javascript: URL and get no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // mRoleInfo is pasted raw as a JavaScript object literal, giving, for example,
            // getSDKUserInfo({"userId":"7","serverId":"2"}).
            mWebView.evaluateJavascript("javascript:getSDKUserInfo(" + mRoleInfo + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    R2Logger.e(TAG, " loadData onReceiveValue:" + value);
                }
            });
        } else {
            mWebView.loadUrl("javascript:getSDKUserInfo(" + mRoleInfo + ")");
        }
    }

    //js调用java类
    public JSCallJavaInterface getJsCallJavaInterface() {
        // Returns a new bridge object on each call.
        return new MyJavaScript();
    }

    private class MyJavaScript implements JSCallJavaInterface {

        @JavascriptInterface
        public void handleSDKViewClose() {
            finish();
        }

        @JavascriptInterface
        public void handleSDKNavHide() {
            // Bridge methods are called on a WebView background thread, so the title change is
            // posted to the UI thread because it touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setR2TitleVisibility(false);
                }
            });
        }
    }

    public interface JSCallJavaInterface {
    }

    /**
     * Builds an &name=value fragment with the value URL-encoded in UTF-8, so name and "a b" give
     * &name=a+b. An empty name or value, or an encoding error, gives an empty string.
     */
    private String buildParam(final String paramName, final String paramValue) {
        if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramValue)) {
            return "";
        }
        try {
            return "&" + paramName + "=" + URLEncoder.encode(paramValue, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the visible WebView's history; only when none is left does it
        // close the activity.
        if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            try {
                // 移除WebView内所有内容
                mWebView.clearHistory();
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                // The WebView is detached from its parent before destroy; any exception is only
                // printed, so super.onDestroy still runs.
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public String getR2Title() {
        // Supplies an empty title for the bar that setR2TitleVisibility toggles.
        return "";
    }
}
