package com.evrania.sdk.acct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import java.util.List;

public class CustomerServiceDialog extends Dialog implements View.OnClickListener {

    private WebView webview;
    private RelativeLayout rt_acct_close_icon_container;
    public Activity mActivity;
    public Context mContext;
    private AcctCallback callback;
    private int is_chat;
    /**
     * Package name passed to installed() and also used as the store listing id.
     */
    private String messengerName = "com.facebook.orca";
    private String intentUrlPrefix = "intent://user/";
    private String messengerUrlPrefix = "fb-messenger://user/";
    private int mLayoutId = 0;

    // 注册cancel监听器
    @SuppressWarnings("deprecation")
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        // Runs for the close icon, the back key and the empty-URL case alike, and reports success
        // each time.
        @Override
        public void onCancel(DialogInterface dialog) {
            R2Logger.e("----- AcctUserTermsDialog is cancelled -----");

            if (callback != null) {
                callback.onCompleted(AcctConstants.RESPONSE_OK, "success");
            }
        }
    };

    public CustomerServiceDialog(Activity activity, AcctCallback cb) {
        super(activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mActivity = activity;
        this.mContext = activity.getBaseContext();
        this.callback = cb;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(cancelListener);
        initView();
    }

    public void initView() {

    	is_chat = SharedPreferenceUtil.getIsChat(mContext);
    	
        mLayoutId = ResourceIdUtil
                .getLayoutId(mContext, "rt_customer_service_view");
        setContentView(mLayoutId);

        rt_acct_close_icon_container = (RelativeLayout) findViewById(ResourceIdUtil
                .getId(mContext, "rt_acct_close_icon_container"));

        // The close icon goes through cancel, so it also triggers the cancel listener.
        rt_acct_close_icon_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomerServiceDialog.this.cancel();
            }
        });

        webview = (WebView) findViewById(ResourceIdUtil.getId(mContext, "wb_customer_service"));

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // Remote debugging of web contents follows the app's debuggable flag, so it is on only in
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        // 缓存
        settings.setAppCacheEnabled(true);
        // 开启Dom storage API功能
        settings.setDomStorageEnabled(true);
        // 开启采用内置的定位服务
        settings.setGeolocationEnabled(true);
        // 设置application Cache大小
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Network loads skip the cache even though app cache and DOM storage are switched on
        // above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith(intentUrlPrefix)) {
                        String newUrl = url.replace(intentUrlPrefix,messengerUrlPrefix);
                        // If the app is installed, the rewritten link opens directly. Otherwise
                        // the store app is tried first, then the web listing, and nothing launches
                        // if neither intent resolves.
                        if(CustomerServiceDialog.installed(mActivity,messengerName)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(newUrl));
                            mActivity.startActivity(intent);
                        } else {
                            R2Logger.i(" ------ app messenger uninstall-----");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + messengerName));
                            intent.setPackage("com.android.vending");
                            if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                                mActivity.startActivity(intent);
                            } else { //没有应用市场，通过浏览器跳转到Google Play
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + messengerName));
                                if (intent2.resolveActivity(mActivity.getPackageManager()) != null) { //有浏览器
                                    mActivity.startActivity(intent2);
                                }
                            }
                        }
                        // The dialog closes after any hand-off attempt, whether or not anything
                        // was launched.
                        CustomerServiceDialog.this.cancel();
                        return false;
                    } else {
                        // Any other link loads inside this same WebView.
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                R2Logger.i(" onPageFinished url:" + url);
            }
        });

    }

    /**
     * getCustomerServiceUrl returns an empty string when no base URL is stored, and in that case
     * the dialog is cancelled instead of loading anything.
     */
    private void loadUrl() {
        String customerServiceUrl = getCustomerServiceUrl();

        if (!TextUtils.isEmpty(customerServiceUrl)) {
            webview.loadUrl(customerServiceUrl);
        } else {
            this.cancel();
        }
    }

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
     * Example: with base B, uid 7, server 2, role 9, lang en and game 100, the result is
     * B?uid=7&server_id=2&role_id=9&lang=en&game_id=100&sign=MD5_DIGEST_HEX("100"+"9"+"2"+"7"+key).
     * The signature uses the order game, role, server, uid, key, which differs from the query
     * order.
     */
    public String getCustomerServiceUrl() {
        String customer_service_url = SharedPreferenceUtil.getBuoyUrl(mContext);
        String sign_key = SharedPreferenceUtil.getSignKey(mContext);
        String uid = SharedPreferenceUtil.getUserId(mContext);
        String server_id = SharedPreferenceUtil.getServerId(mContext);
        String role_id = SharedPreferenceUtil.getRoleId(mContext);
        String game_id = MetadataHelper.getGameId(mContext);
        String lang = DeviceUtil.getLocaleLanguage(mContext);
        // The base URL is checked only after all the reads, and an empty one returns an empty
        // string without building any query.
        if (TextUtils.isEmpty(customer_service_url)) {
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(customer_service_url).append("?uid="+uid)
                .append("&server_id="+server_id)
                .append("&role_id="+role_id)
                .append("&lang="+lang)
                .append("&game_id="+game_id)
                .append("&sign="+ MessageDigestHelper.MD5_DIGEST_HEX(game_id+role_id+server_id+uid+sign_key));


        return stringBuffer.toString();
    }

    /**
     * Exceptions from the base cancel are caught and printed instead of reaching the caller.
     */
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断packageName对应的app是否安装
     */
    public static boolean installed(Activity context, String packageName){
        // Linear scan over every installed package, matching names exactly; it returns false when
        // none matches.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pi = packageInfoList.get(i);
            if (packageName.equals(pi.packageName)) {
                return true;
            }
        }
        return false;
    }
}
