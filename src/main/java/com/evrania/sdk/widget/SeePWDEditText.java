/*
 * Extends a text field with a right-side eye icon. Tapping the icon toggles between masked and
 * plain input and swaps the icon to match. setSeePWDDrawable sets the icon at construction and
 * again on each toggle. The focus and text-change handlers show the icon only while the field is
 * focused and non-empty. The class also provides a static horizontal shake animation.
 */
package com.evrania.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evrania.sdk.common.utils.EditTextUtils;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SizeUtil;

public class SeePWDEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    private Drawable mSeePWDDrawable;
    /**
     * Last focus state seen by onFocusChange. onTextChanged consults it, so it stays false until
     * onFocusChange has run.
     */
    private boolean hasFoucs;
    private Context mContext;

    public SeePWDEditText(Context context) {
        this(context, null);
    }

    public SeePWDEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeePWDEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

        mContext = context;
    }

    private void init(Context context) {
    	
    	setSeePWDDrawable(context,false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The zone runs from width - totalPaddingRight, where the right drawable begins, to width
        // - paddingRight, where plain padding begins. That span is the icon's horizontal extent.
        boolean touchOnIcon = (event.getX() > (getWidth()
                - getTotalPaddingRight()) && (event.getX() < ((getWidth()
                - getPaddingRight()))));
        // Touches on the eye icon are consumed; releasing toggles the password visibility.
        if (mSeePWDDrawable != null && touchOnIcon) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            	// Only an exact TYPE_CLASS_TEXT counts as visible. Any other input type, including
            	// one set in XML, is treated as masked, so the first tap on such a field reveals
            	// the text.
            	if(getInputType()==InputType.TYPE_CLASS_TEXT)
                {
            		setSeePWDDrawable(mContext,false);
            		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                	
                	setSeePWDDrawable(mContext,true);
                	setInputType(InputType.TYPE_CLASS_TEXT);
                }
                EditTextUtils.setETend(this);
            }
            // Every event in the zone is consumed, so the base class does not handle those
            // touches.
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    private void setSeePWDDrawable(Context context, boolean isShow){
    	 //获取显示文本框密码的图片
        mSeePWDDrawable = getCompoundDrawables()[2];
        
        if(isShow)
        	mSeePWDDrawable = getResources().getDrawable(ResourceIdUtil.getDrawableId(context, "r2_icon_eye_show"));
        else
        	mSeePWDDrawable = getResources().getDrawable(ResourceIdUtil.getDrawableId(context, "r2_icon_eye_closs"));
        
        // setCompoundDrawables draws nothing without bounds, so the drawable gets its intrinsic
        // size.
        mSeePWDDrawable.setBounds(0, 0, mSeePWDDrawable.getIntrinsicWidth(),
        		mSeePWDDrawable.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                mSeePWDDrawable,
                getCompoundDrawables()[3]);
        
        // The right padding is reset to 10 dip on each call, replacing any right padding from XML.
        // The icon's width adds to it in the total padding that onTouchEvent uses.
        int rightPadding = SizeUtil.dip2px(context, 10);
        
        this.setPadding(getPaddingLeft(), getPaddingTop(),
                rightPadding, getPaddingBottom());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setSeePWDIconVisible(getText().length() > 0);
        } else {
            setSeePWDIconVisible(false);
        }
    }


    protected void setSeePWDIconVisible(boolean visible) {
        // The drawable stays in mSeePWDDrawable while hidden, so a later call with true restores
        // the current eye state.
        Drawable right = visible ? mSeePWDDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right, 
                getCompoundDrawables()[3]);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // While the field is focused, the icon appears when text is entered and disappears when
        // the field is emptied.
        if (hasFoucs) {
            setSeePWDIconVisible(s.length() > 0);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * 设置晃动动画doShakeAnimation
     */
    public void setShakeAnimation(){
        this.startAnimation(shakeAnimation(5));
    }


    /**
     * 晃动动画
     * @param counts 1秒钟晃动多少下
     * @return animation
     */
    public static Animation shakeAnimation(int counts){
        // Example: with CycleInterpolator(5) over 1000 ms, the x offset follows a sine between -10
        // and +10 px five times, one swing per 200 ms, and ends back at 0.
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        //使用 CycleInterpolator 插值器，设置晃动次数
        animation.setInterpolator(new CycleInterpolator(counts));
        animation.setDuration(1000);
        return animation;
    }
}
