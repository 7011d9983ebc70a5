/*
 * Provides the common base for the account dialogs: a full-screen translucent Dialog that the back
 * key and outside touches cannot close. Its content is a shared frame with a close icon and an
 * empty container. The constructor calls initView to set that frame and find its views; each
 * subclass then calls its own initCurrentView after super returns, to inflate its layout into
 * rootRelativeLayout. open shows the dialog only while the activity is alive and always calls the
 * afterShow hook afterwards. The class also holds toast helpers with error-code mapping, string
 * lookup by resource name, window sizing, and a single loading spinner that it creates and
 * releases.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.widget.R2LoadingView;

/**
 * 对话框基类
 */
public abstract class AcctBaseDialog extends Dialog {
    // 当前对话框所属的Activity
    public Activity mActivity;
    // App context对象
    public Context mContext;
    // 容器RelativeLayout
    public RelativeLayout rootRelativeLayout;
    // 关闭按钮的容器RelativeLayout
    public RelativeLayout closeRelativeLayout;
    // 整个将要展示的View的父级容器
    private RelativeLayout rootParentRelativeLayout;

    // 关闭按钮点击事件的监听
    private View.OnClickListener closeListener = new View.OnClickListener() {
        // Going through onCloseClicked lets subclasses override what the close icon does.
        @Override
        public void onClick(View v) {
            // 关闭按钮被点击，调用onCloseClicked方法
            onCloseClicked();
        }
    };

    // 加载等待对话框
    private R2LoadingView loadingDialogView = null;

    /**
     * 构造函数
     *
     * @param activity 当前对话框所属的Activity
     */
    public AcctBaseDialog(Activity activity) {
        // This theme makes the window full-screen and transparent with no title, so the frame
        // layout decides what is visible.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = activity;
        // The base context is used for resource lookup and inflation, while toasts and the loading
        // spinner use the activity itself.
        mContext = activity.getBaseContext();

        // 设置不可取消
        this.setCancelable(false);
        // With both turned off, the dialog closes only through cancel or dismiss calls in code,
        // such as the close icon handler.
        this.setCanceledOnTouchOutside(false);

        // 初始化
        this.initView();

    }

    /**
     * 初始化
     */
    public void initView() {
        // 设置布局
        int layoutId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_base_dialog");
        // setContentView must come before the lookups below, which search this layout; the same
        // variable is then reused for view ids.
        setContentView(layoutId);

        // 得到组件
        layoutId = ResourceIdUtil.getId(mContext, "rt_acct_root_container_parent");
        rootParentRelativeLayout = (RelativeLayout) findViewById(layoutId);

        // 得到组件
        layoutId = ResourceIdUtil.getId(mContext, "rt_acct_close_icon_container");
        closeRelativeLayout = (RelativeLayout) findViewById(layoutId);
        // The whole close container takes the tap, and it goes to closeListener.
        closeRelativeLayout.setOnClickListener(closeListener);

        // 得到组件
        layoutId = ResourceIdUtil.getId(mContext, "rt_acct_root_container");
        // Subclasses add their own view into this container.
        rootRelativeLayout = (RelativeLayout) findViewById(layoutId);

    }

    /**
     * 初始化V容器
     */
    public abstract void initCurrentView();

    /**
     * @param hide 是否隐藏此View
     */
    public void hideParentRootView(boolean hide) {
        if (hide) {
            // INVISIBLE hides the frame but keeps its layout space, and the dialog window itself
            // stays shown; AcctLoginDialog uses this to stay blank while a saved token is tried.
            rootParentRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            rootParentRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseIcon() {
        // Clearing clickable along with GONE keeps the close listener from firing; showCloseIcon
        // reverses both.
        closeRelativeLayout.setClickable(false);
        closeRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * 展示关闭按钮
     */
    public void showCloseIcon() {
        closeRelativeLayout.setClickable(true);
        closeRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 用以退出
     */
    protected void onCloseClicked() {
        R2Logger.i("AcctBaseDialog.onCloseClicked ...");
        // This cancel goes through the overridden cancel below, so window exceptions are caught
        // there.
        cancel();
    }

    /**
     * 展示当前的对话框
     */
    public void open() {
        // Show is skipped when the activity is null or finishing, but afterShow below still runs
        // in every case.
        if (mActivity != null && !mActivity.isFinishing()) {
            show();
        }
        // 展示后的回调
        afterShow();
    }

    /**
     * 子类在此方法实现业务逻辑
     */
    protected void afterShow() {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        try {
            // Any exception from the superclass dismiss is printed and swallowed, so callers can
            // dismiss without guarding.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#cancel()
     */
    @Override
    public void cancel() {
        try {

            // Same handling for cancel, which the subclasses call on every closing path.
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出提示信息
     *
     * @param msg 要提示的信息
     */
    public void showToastMsg(final String msg) {
        // A null or empty message shows no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据错误码，选择相应的错误提示
     *
     * @param errCode 错误码
     * @param errMsg  服务器返回的默认错误提示
     */
    public void showToastMsg(final String errCode, final String errMsg) {
        // 如果错误码为空，默认直接提示服务器错误信息
        if (TextUtils.isEmpty(errCode)) {
            // Example: errCode "301" shows the email-format string and "303" the password-format
            // string; a null or empty code and any other code show errMsg. If the named string is
            // missing, getStringByName gives "" and nothing is shown.
            showToastMsg(errMsg);
        }
        // 邮箱格式错误
        else if ("301".equalsIgnoreCase(errCode)) {
            showToastMsg(getStringByName("rt_account_email_format_error"));
        }
        // 密码格式错误
        else if ("303".equalsIgnoreCase(errCode)) {
            showToastMsg(getStringByName("rt_account_password_format_error"));
        }
        // 默认提示服务器返回的错误信息
        else {
            showToastMsg(errMsg);
        }
    }

    /**
     * 根据字符串名称得到对应的字符串
     *
     * @param keyName 字符串名称
     * @return 字符串
     */
    public String getStringByName(final String keyName) {
        // The id is resolved by name at runtime; an id of zero or less counts as missing and
        // returns "" instead of throwing.
        int id = ResourceIdUtil.getStringId(mContext, keyName);
        if (id > 0) {
            return mContext.getString(id);
        } else {
            return "";
        }
    }

    /**
     * 设置Dialog的大小
     *
     * @param widthInDp  宽
     * @param heightInDp 高
     */
    public void setDialogSize(int widthInDp, int heightInDp) {
        // 得到窗体属性
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Centers the window both horizontally and vertically.
        wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The sizes are given in dp and converted to pixels by DimensionUtil before being applied.
        wl.width = DimensionUtil.dip2px(mContext, widthInDp);
        wl.height = DimensionUtil.dip2px(mContext, heightInDp);
        // setAttributes passes the changed params back to the window so it lays itself out again.
        getWindow().setAttributes(wl);
    }

    /**
     * 显示加载等待动画
     */
    public void showLoadingProgressDialog() {
        try {
            // 如果当前的Activity不在，则直接退出
            if (mActivity == null || mActivity.isFinishing()) {
                // No spinner is created for a missing or finishing activity.
                return;
            }

            // 存在，则取消显示
            if (loadingDialogView != null && loadingDialogView.isShowing()) {
                // Only one spinner exists at a time: a showing one is cancelled and replaced with
                // a new one.
                loadingDialogView.cancel();
                loadingDialogView = null;
            }

            // 重新创建，并显示
            loadingDialogView = new R2LoadingView(mActivity);
            // The user cannot dismiss the spinner; it closes only through
            // cancelLoadingProgressDialog.
            loadingDialogView.setCancelable(false);
            loadingDialogView.setCanceledOnTouchOutside(false);

            loadingDialogView.show();

        } catch (Exception e) {
            // Failures are printed, and in that case the spinner may not appear.
            e.printStackTrace();
        }
    }

    /**
     * 取消显示加载等待动画
     */
    public void cancelLoadingProgressDialog() {
        try {
            if (loadingDialogView != null && loadingDialogView.isShowing()) {
                loadingDialogView.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reference is cleared outside the try, so it is dropped even if cancel throws or the
        // spinner was not showing.
        loadingDialogView = null;
    }
}
