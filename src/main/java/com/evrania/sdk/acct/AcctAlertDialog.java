/*
 * Shows a message with optional confirm and cancel buttons inside the shared frame built by
 * AcctBaseDialog. The base constructor sets mContext and fills rootRelativeLayout, then
 * initCurrentView inflates the alert layout into that container and routes both buttons to this
 * class's onClick. Callers set the text, button visibility and listeners before open(). Any button
 * click cancels the dialog first and then calls the stored listener for that button. The close
 * icon is hidden, so onCloseClicked and dialogCancelListener run only if a caller shows the icon
 * again.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.common.utils.ResourceIdUtil;

/**
 * 对话框
 */
public class AcctAlertDialog extends AcctBaseDialog implements View.OnClickListener {
    // 临时整形变量
    private int tempId;

    private RelativeLayout alertRootLayout;
    // 内容TextView
    private TextView alertMsgTv;
    // 确认按钮
    private Button confirmBtn;
    // 取消按钮
    private Button cancelBtn;

    // 确认按钮点击事件
    private View.OnClickListener onConfirmBtnClickedListener = null;
    // 取消按钮点击事件
    private View.OnClickListener onCancelBtnClickedListener = null;

    // 弹出对话框取消监听
    public DialogInterface.OnCancelListener dialogCancelListener = null;

    /**
     * 构造函数
     *
     * @param activity 当前对话框所属的Activity
     */
    public AcctAlertDialog(Activity activity) {
        // The base constructor must finish first: it sets mContext and calls initView, which finds
        // rootRelativeLayout, and initCurrentView below needs both.
        super(activity);
        initCurrentView();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evrania.sdk.acct.AcctBaseDialog#initCurrentView()
     */
    @Override
    public void initCurrentView() {
        // 布局
        tempId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_alert_view");
        // 把布局添加到rt_acct_root_container这个RelativeLayout里面
        alertRootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(tempId, rootRelativeLayout, false);
        // Inflating with attachToRoot false returns the alert layout's own root, so the
        // RelativeLayout cast applies to it, while the container still supplies its layout params;
        // the explicit addView is what attaches it.
        rootRelativeLayout.addView(alertRootLayout);

        // 找到控件
        // 提醒信息
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_alert_msg_tv");
        // The dialog's findViewById searches the whole content view, so these lookups only work
        // after the alert layout has been added above.
        alertMsgTv = (TextView) findViewById(tempId);

        // 按钮
        tempId = ResourceIdUtil.getId(mContext, "rt_acct_alert_confirm_bt");
        confirmBtn = (Button) findViewById(tempId);
        // Both buttons share this class's onClick, which tells them apart by comparing the view
        // reference.
        confirmBtn.setOnClickListener(this);

        tempId = ResourceIdUtil.getId(mContext, "rt_acct_alert_cancel_bt");
        cancelBtn = (Button) findViewById(tempId);
        cancelBtn.setOnClickListener(this);

        // 隐藏关闭按钮
        this.hideCloseIcon();

    }

    /**
     * 设置确认按钮上的文字
     *
     * @param btnText
     */
    public void setConfirmBtnText(final String btnText) {
        // The text setters skip the update when the view is null, whereas the configure methods
        // below use the buttons without a check.
        if (confirmBtn != null) {
            confirmBtn.setText(btnText);
        }
    }

    /**
     * 设置取消按钮上的文字
     *
     * @param btnText
     */
    public void setCancelBtnText(final String btnText) {
        if (cancelBtn != null) {
            cancelBtn.setText(btnText);
        }
    }

    /**
     * 设置内容文字
     *
     * @param msg
     */
    public void setAlertMsg(final String msg) {
        if (alertMsgTv != null) {
            alertMsgTv.setText(msg);
        }
    }

    /**
     * 配置确认按钮
     *
     * @param show                              是否显示确认按钮
     * @param onConfirmBtnClickedListener 回调函数
     */
    public void configureConfirmBtn(final boolean show, final View.OnClickListener onConfirmBtnClickedListener) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        if (show) {
            confirmBtn.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setVisibility(View.GONE);
        }

        // A null listener leaves any earlier listener in place, so passing null cannot clear one;
        // the button still closes the dialog when tapped.
        if (onConfirmBtnClickedListener != null) {
            this.onConfirmBtnClickedListener = onConfirmBtnClickedListener;
        }
    }

    /**
     * 配置取消按钮
     *
     * @param show                             是否显示取消按钮
     * @param onCancelBtnClickedListener 回调函数
     */
    public void configureCancelBtn(final boolean show, final View.OnClickListener onCancelBtnClickedListener) {
        if (show) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        if (onCancelBtnClickedListener != null) {
            this.onCancelBtnClickedListener = onCancelBtnClickedListener;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Cancel runs first for either button, even when no listener is set, so the dialog is
        // already closed when the caller's listener runs.
        cancel();
        if (v == confirmBtn) {
            if (onConfirmBtnClickedListener != null) {
                onConfirmBtnClickedListener.onClick(v);
            }
        } else if (v == cancelBtn) {
            if (onCancelBtnClickedListener != null) {
                onCancelBtnClickedListener.onClick(v);
            }
        }
    }

    /**
     * 设置弹出对话框取消监听
     *
     * @param dialogCancelListener
     */
    public void setDialogCancelListener(DialogInterface.OnCancelListener dialogCancelListener) {
        // As with the button listeners, null is ignored and keeps the previous listener.
        if (dialogCancelListener != null) {
            this.dialogCancelListener = dialogCancelListener;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evrania.sdk.acct.AcctBaseDialog#onCloseClicked()
     */
    @Override
    protected void onCloseClicked() {
        // The base call cancels the dialog, and the listener then receives this dialog as the
        // DialogInterface.
        super.onCloseClicked();
        if (dialogCancelListener != null) {
            dialogCancelListener.onCancel(AcctAlertDialog.this);
        }
    }
}
