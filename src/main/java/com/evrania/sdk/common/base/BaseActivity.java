/*
 * Base for SDK screens built on a shared container layout. onCreate inflates a title bar with
 * back, close and title views, asks the subclass for its body through onCreateView, inserts that
 * body into the container, and then runs the bindListener and requestData hooks in that order.
 * Every live instance is kept in a static list, so the close button can finish the whole SDK stack
 * at once. Resources are looked up by name through ResourceIdUtil or R2SDKAPI. Activity start and
 * finish animations are switched off.
 */
package com.evrania.sdk.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.r2api.R2SDKAPI;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mainView;
    private View mR2Title;
    private LinearLayout container;
    private ProgressDialog loadingDialog;


    private ImageView leftView;
    private ImageView mIvClose;
    private TextView mTvTitle;
    /**
     * Shared by all subclasses: each instance is added in onCreate and removed in onDestroy, and
     * the list holds strong references until then.
     */
    public static List<BaseActivity> sListActivitys = new ArrayList<BaseActivity>();

    /**
     * finish() only schedules destruction, so no onDestroy removes items while this loop runs; the
     * later remove calls find the list already cleared.
     */
    public static void finishAll() {
        for (int i = 0; i < sListActivitys.size(); i++) {
            Activity activity = sListActivitys.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        sListActivitys.clear();
    }

    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏actionbar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered before any view work, so finishAll can reach this screen even if a later step
        // throws.
        sListActivitys.add(this);

        mainView = (RelativeLayout) View.inflate(this, ResourceIdUtil.getLayoutId(this, "activity_container"), null);
        mR2Title = mainView.findViewById(ResourceIdUtil.getId(this, "r2game_title"));
        mTvTitle = (TextView) mR2Title.findViewById(ResourceIdUtil.getId(this, "r2game_title_tv"));
        leftView = (ImageView) mR2Title.findViewById(ResourceIdUtil.getId(this, "iv_back"));
        leftView.setOnClickListener(this);
        mIvClose = (ImageView) mR2Title.findViewById(ResourceIdUtil.getId(this, "iv_close"));
        mIvClose.setOnClickListener(this);
        mTvTitle.setText(getR2Title());
        container = (LinearLayout) mainView.findViewById(ResourceIdUtil.getId(this, "r2game_container"));
        // When the subclass returns null, setContentView is never called here; the title fields
        // are still set up.
        View view = onCreateView();
        if (view != null) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.weight = 1;
            // Index 1 requires the container layout to already hold a child at index 0. Weight 1
            // lets the body take the container's leftover space along its orientation.
            container.addView(view, 1, linearLayoutParams);
            setContentView(mainView);
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(R2SDKAPI.getInstance().getString("r2_login_submit_txt"));
        // A touch outside the loading dialog cancels it.
        loadingDialog.setCanceledOnTouchOutside(true);
        //设置所以的监听
        bindListener();
        //请求数据
        requestData();

    }

    /**
     * Child 1 is the body inserted by onCreate, so this only works when onCreateView returned a
     * view.
     */
    public void setContainerBackgroundWhite() {
        if (container.getChildAt(1) != null) {
            container.getChildAt(1).setBackgroundResource(ResourceIdUtil.getDrawableId(this, "af_charge_bg"));
        }
    }

    protected void requestData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sListActivitys.remove(this);
    }

    public abstract View onCreateView();

    /**
     * 设置监听器
     */
    protected void bindListener() {

    }

    protected void onMyClick(View v) {
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; any other view bound through bindViewListener falls
        // through to onMyClick.
        if (v == leftView) {
            onBackPressed();

        } else if (v == mIvClose) {
            // Close ends every registered SDK screen, not just this one.
            finishAll();
        } else {
            onMyClick(v);
        }
    }
    //返回值为文字标题

    public abstract String getR2Title();

    public LinearLayout getContainer() {
        return container;
    }

    protected ImageView getLeftView() {
        return leftView;
    }

    protected ImageView getIvClose() {
        return mIvClose;
    }

    protected void bindViewListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void setR2TitleVisibility(boolean visibility) {
        mR2Title.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setR2BackGameVisibility(boolean visibility) {
        mIvClose.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks the id up through ResourceIdUtil, whereas findViewByName(String) below resolves it
     * through R2SDKAPI.getViewId.
     */
    public View findViewByName(View view, String name) {
        return view.findViewById(ResourceIdUtil.getId(getActivity(), name));
    }

    public View inflateViewByXML(String XMLName) {
        return View.inflate(getActivity(), ResourceIdUtil.getLayoutId(getActivity(), XMLName), null);
    }

    public int getStringId(String name) {
        return ResourceIdUtil.getStringId(getActivity(), name);
    }

    /**
     * Name-based overload; setTitleText(int) uses the platform getString(int) instead.
     */
    public String getString(String name) {
        return getResources().getString(getStringId(name));
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void setTitleText(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (mTvTitle != null) {
            mTvTitle.setText(str);
        }
    }

    public void setTitleText(int resID) {
        if (resID == 0) {
            return;
        }
        if (mTvTitle != null) {
            mTvTitle.setText(getString(resID));
        }
    }

    /**
     * getActivity always returns this, so availability reduces to the screen not finishing.
     */
    public boolean activityIsAvailable() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public View findViewByName(String name) {
        return findViewById(R2SDKAPI.getInstance().getViewId(name));
    }

    public String getTag() {
        return this.getClass().getSimpleName();
    }

    public void showToast(String str) {
        if (!TextUtils.isEmpty(str)) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One Toast is reused, so rapid calls replace its text instead of queueing several toasts.
     */
    public void showShortToast(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled first so a pending toast does not outlive the screen being left.
        cancelToast();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 right after finish suppresses the exit animation; startActivity and
        // startActivityForResult do the same for entry.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void showLoading() {
        // Showing is skipped while finishing, because a dialog cannot attach to a window that is
        // going away.
        if (activityIsAvailable()) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    public void dismissLoading() {
        // Dismisses only when the dialog is showing and the screen is not finishing.
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

}
