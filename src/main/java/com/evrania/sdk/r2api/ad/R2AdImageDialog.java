/*
 * Runs one ad cycle. The static helper builds and shows the dialog on the UI thread, and the
 * constructor inflates the layout, starts an 8-second timer and starts a worker thread that
 * fetches the server reply. On that worker, handleResponse stops the timer, builds an R2AdImage,
 * downloads it if needed and posts showAdImage to the handler made on the constructing thread.
 * Every path that gives up calls cancel, whose listener runs onAdsFinishShowing. That method sets
 * isDialogCancelledAlready, which the posted steps check, and calls the callback's onCancel at
 * most once.
 */
package com.evrania.sdk.r2api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.common.utils.MetadataHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog that fetches the ad image info from the server, downloads the image if it is not cached yet
 * and shows it, unless the player chose not to see it again within the last 24 hours.
 */
public class R2AdImageDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Longest time in ms to wait for the server response before the dialog is cancelled.
	 */
	public static final int LONGEST_WAITING_TIMESTAMP = 8000;
	
	/**
	 * Used to open the ad link, and cleared in onAdsFinishShowing.
	 */
	public Activity act = null;
	/**
	 * Read on the worker thread to build the request. Its starting value of 1 is the fallback
	 * obtainGameId uses.
	 */
	public volatile int gameId = 1;
	public R2AdCallback adCallback = null;
	/**
	 * Set once by onAdsFinishShowing. Every later UI step and click returns early while it is
	 * true.
	 */
	public boolean isDialogCancelledAlready = false;
	public R2AdImage r2AdImage = null;
	/**
	 * These 500 px values size the initial loading dialog. showAdImage replaces them with twice
	 * the server size.
	 */
	public int adImageWidthInPx = 500;
	public int adImageHeightInPx = 500;
	
	private Handler handler = null;
	/**
	 * Whether the hide-for-a-day box is ticked. It starts false each time the dialog is built.
	 */
	private boolean checked = false;
	private Thread thread = null;
	
	private Timer timer = null;
    private TimerTask task = null;
	
	private int mainContentId;
	private View mainContent;
	private int loadingLayoutId;
	private RelativeLayout loadingLayout;
	private int progressBarId;
	private ProgressBar progressBar;
	private int adMainContentFramelayoutId;
	private FrameLayout adMainContentFramelayout;
	private int showNoMoreLayoutId;
	private RelativeLayout showNoMoreLayout;
	private int checkImageId;
	private ImageView checkImage;
	public int checkTextViewId;
	public TextView checkTextView;
	private int cancelRelativeLayoutId;
	private RelativeLayout cancelRelativeLayout;
	private int cancelLayoutId;
	private LinearLayout cancelLayout;
	private int adImageId;
	private ImageView adImage;
	
	/**
	 * Without a callback nothing happens, and without an activity the callback's onCancel runs at
	 * once. The dialog is built on the UI thread, so its handler posts there.
	 */
	public static void showWithCallback(final Activity topActivity, final R2AdCallback cb){
		if(cb==null) return;
		if(topActivity==null){
			cb.onCancel();
			return;
		}
		topActivity.runOnUiThread(new Runnable() {
			public void run() {
				new R2AdImageDialog(topActivity, cb).show(); 
			}
		});
	}
	
	/**
	 * Cancelling by the back key or by a touch outside goes through the same cancel listener as
	 * the failure paths.
	 */
	public R2AdImageDialog(Activity context, R2AdCallback callback) {
		super(context, R2AdUtils.getStyleId(context.getBaseContext(), "rt_ad_img_dialog_style"));// theme
		act = context;
		gameId = this.obtainGameId(context.getBaseContext());
		adCallback = callback;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setCustomDialog();
	}
	
	/**
	 * A missing or non-numeric id falls back to the current gameId, which is 1 during
	 * construction.
	 */
	private int obtainGameId(Context context){
		String gameId = MetadataHelper.getGameId(context);
		int gameIdInInt = 0;
		try {
			gameIdInInt = Integer.parseInt(gameId);
		} catch (Exception e) {
			gameIdInInt = this.gameId;
			e.printStackTrace();
		}
		return gameIdInInt;
	}
	
	private void setCustomDialog() {   
        mainContentId = R2AdUtils.getLayoutId(getContext(), "rt_ad_img_dialog");
        mainContent = LayoutInflater.from(getContext()).inflate(mainContentId, null);
        setContentView(mainContent);
        
        processImageSize();//must invoke it here because we use the width and height as default value
        setDialogSize(adImageWidthInPx, adImageHeightInPx);//must invoke it here because we use the width and height as default value
        
        // cancel(), whether from the user or from any failure path, runs this listener. dismiss()
        // alone does not, and showAdImage relies on that.
        setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				R2AdImageDialog.this.onAdsFinishShowing();
			}
		});
        
        loadingLayoutId = R2AdUtils.getId(getContext(), "rt_ad_load_layout");
        loadingLayout = findViewById(loadingLayoutId);
        // The loading layout, progress bar and ad frame all start hidden until a download or
        // showAdImage reveals them.
        loadingLayout.setVisibility(View.GONE);
        progressBarId = R2AdUtils.getId(getContext(), "rt_ad_load_progress_bar");
        progressBar = findViewById(progressBarId);
        progressBar.setVisibility(View.GONE);
        adMainContentFramelayoutId = R2AdUtils.getId(getContext(), "rt_ad_maincontent_layout");
        adMainContentFramelayout = findViewById(adMainContentFramelayoutId);
        adMainContentFramelayout.setVisibility(View.GONE);
        
        showNoMoreLayoutId = R2AdUtils.getId(getContext(), "rt_ad_show_no_more_layout");
        showNoMoreLayout = findViewById(showNoMoreLayoutId);
        
        checkImageId = R2AdUtils.getId(getContext(), "rt_ad_check_iv");
        checkImage = findViewById(checkImageId);
        checked = false;
        checkImage.setImageResource(R2AdUtils.getDrawableId(getContext(), "rt_ad_unchecked"));
        checkImage.setClickable(true);
        checkImage.setOnClickListener(this);
        
        checkTextViewId = R2AdUtils.getId(getContext(), "rt_ad_check_tv");
        checkTextView = findViewById(checkTextViewId);
        
        cancelRelativeLayoutId = R2AdUtils.getId(getContext(), "rt_ad_cancel_relativelayout");
        cancelRelativeLayout = findViewById(cancelRelativeLayoutId);
        
        cancelLayoutId = R2AdUtils.getId(getContext(), "rt_ad_cancel_layout");
        cancelLayout = findViewById(cancelLayoutId);
        cancelLayout.setClickable(true);
        cancelLayout.setOnClickListener(this);
        
        adImageId = R2AdUtils.getId(getContext(), "rt_ad_image_view");
        adImage = findViewById(adImageId);
        adImage.setClickable(true);
        adImage.setOnClickListener(this);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        try {
        	Log.i("rt_sdk", "R2AdImageDialog created in the thread = " + Thread.currentThread().getId());
        	// Bound to the constructing thread's looper so that worker-thread steps and the timer
        	// post UI work back to it. If creating it fails, the dialog cancels before the timer
        	// or the request starts.
        	handler = new Handler(Looper.myLooper());//dialog和拉广告的线程都需要用这个handler
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("rt_sdk", "failed to create the handler");
			handler = null;
		}
        
        if(handler==null){
        	cancel();
        }else{
        	// The timer starts before the request so that a reply slower than
        	// LONGEST_WAITING_TIMESTAMP cancels the dialog.
        	startTheTimer();
            retrieveAdImageInfo();
        }
    }
	
	/**
	 * The server call, the parsing and the image download all run on this one worker thread.
	 */
	public void retrieveAdImageInfo(){
		thread = new Thread(new Runnable() {
			public void run() {
				String responseInJsonString = R2AdUtils.retrieveAdImageInfo(gameId + "");
				handleResponse(responseInJsonString);
			}
		});
		thread.start();
	}
	
	/**
	 * Runs on the worker, and stops the timer first so that a late timeout does not cancel a
	 * dialog whose reply has arrived. If the timeout already cancelled it, the download still runs
	 * but the posted steps return early.
	 */
	public void handleResponse(final String responseInJsonString){
		stopTheTimer();
		if(TextUtils.isEmpty(responseInJsonString)){
			cancel();
			return;
		}
		R2AdResponse response = new R2AdResponse();
		response.initWithJsonString(responseInJsonString);
		//need to handle the response
		if(response!=null && response.status==1 && response.imageUrl!=null){
			r2AdImage = new R2AdImage(getContext(), response.imageUrl);
			r2AdImage.linkUrl = response.imageLinkUrl;
			r2AdImage.width = response.width;
			r2AdImage.height = response.height;
			r2AdImage.showingIt = true;
		}else{
			r2AdImage = null;
		}
		
		//start to load the ad image
		if(r2AdImage!=null){
			if(!r2AdImage.isCached()) this.showLoadingImageProgress();//so user knows we are downloading the image
			// Blocks the worker for the download. The result is read back through localSavedPath.
			r2AdImage.loadImageAndSaveLocallyIfNeeded();
		}
		if(!isDialogCancelledAlready) this.showAdImageInThread();//if the player doesn't cancel it already
	}
	
	public void showLoadingImageProgress(){
		if(isDialogCancelledAlready) return;
		if(handler==null) return;
		handler.post(new Runnable() {
			public void run() {
				loadingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Posts to the handler because showAdImage touches views and must run on the dialog's thread.
	 */
	private void showAdImageInThread(){
		if(isDialogCancelledAlready) return;
		if(handler==null) return;
		handler.post(new Runnable() {
			public void run() {
				showAdImage();
			}
		});
	}
	
	/**
	 * Checks, in order, that an image exists, that it has a local file, that the server gave a
	 * positive width and height, that the day limit allows it and that the file decodes. Any
	 * failure cancels, which fires the callback.
	 */
	public void showAdImage(){
		if(isDialogCancelledAlready) return;
		if(r2AdImage==null){
			this.cancel();
			return;
		}
		if(r2AdImage.localSavedPath==null || r2AdImage.localSavedPath.length()<=0){
			this.cancel();
			return;
		}
		//need to know the width and height here
		if(r2AdImage.width<=0 || r2AdImage.height<=0){
			//user need to provide the witdh and height info of the image
			Log.e("r2_sdk", "no size info for the ad image is provided");
			this.cancel();
			return;
		}
		//check whether we need to show the ad window this time
		if(!r2AdImage.needToShowIt()){
			this.cancel();
			return;
		}
		
		Bitmap bitmap = BitmapFactory.decodeFile(r2AdImage.localSavedPath);
		if(bitmap==null){
			Log.e("r2_sdk", "failed to create the bitmap");
			this.cancel();
			return;
		}
		
		// Uses dismiss rather than cancel, so the cancel listener stays silent while the window is
		// resized and shown again below.
		this.dismiss();
		// The server size is doubled, then scaled to fit the screen width. Example: on a 1080 px
		// screen the limit is 1030, and 600x300 becomes 1200x600, then 1030x515.
		adImageWidthInPx = r2AdImage.width*2;
		adImageHeightInPx = r2AdImage.height*2;
		this.processImageSize();
		this.setDialogSize(adImageWidthInPx, adImageHeightInPx);
		adImage.setClickable(true);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adImage.setImageBitmap(bitmap);
		// The image view takes the full width and the scaled height, and FIT_XY stretches the
		// bitmap to that box.
		adImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adImageHeightInPx));
		
		loadingLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		adMainContentFramelayout.setVisibility(View.VISIBLE);
		
		// Raises the show-no-more and cancel controls to the front among their sibling views.
		showNoMoreLayout.bringToFront();
		cancelRelativeLayout.bringToFront();
		
		show();
	}
	
	/**
	 * Keeps the width-to-height ratio while fitting the width to the screen width minus 50. A
	 * smaller image is not enlarged, and the height is not checked here. The ratio is computed in
	 * double and the new height is truncated to an int.
	 */
	public void processImageSize(){
		int screenWidth = R2AdUtils.getScreenWidth(getContext());
		int maxW = screenWidth - 50;
		if(adImageWidthInPx>maxW){
			int iH = adImageHeightInPx;
			int iW = adImageWidthInPx;
			iH = (int)(iH*((maxW+0.1d)/(iW+0.1d)));
			iW = maxW;
			adImageWidthInPx = iW;
			adImageHeightInPx = iH;
		}
		Log.e("r2_sdk", "after called processImageSize -> width=" + adImageWidthInPx + ",height=" + adImageHeightInPx);
	}
	
	/**
	 * Clamps each side on its own to the screen size minus 50, so a tall image can lose its ratio.
	 * A non-positive size leaves the window parameters untouched.
	 */
	public void setDialogSize(int widthInPix, int heightInPix){
		if(widthInPix<=0 || heightInPix<=0) return;
		WindowManager.LayoutParams params = getWindow().getAttributes();  // 返回一个对话框的属性
		int maxw = R2AdUtils.getScreenWidth(getContext()) - 50;
		int maxh = R2AdUtils.getScreenHeight(getContext()) - 50;
		
		Log.e("r2_sdk", "maxw = " + maxw + ",maxh = " + maxh);
		
		if(widthInPix > maxw) params.width = maxw;
		else params.width = widthInPix;
		if(heightInPix > maxh) params.height = maxh;
		else params.height = heightInPix;
		Log.e("r2_sdk", "now,dialog width = " + params.width + ",height = " + params.height);
	}
	
	/**
	 * Called by the cancel listener, so every cancel reaches it. The flag makes the callback fire
	 * at most once, and the timer is stopped even on a repeat call.
	 */
	public void onAdsFinishShowing(){
		Log.e("r2_sdk", "onAdsFinishShowing() called");
		stopTheTimer();
		if(isDialogCancelledAlready) return;
		isDialogCancelledAlready = true;
		act = null;
		if(adCallback!=null) adCallback.onCancel();
	}

	/**
	 * Clicks after the finish are ignored. The image is matched by reference, and the other two
	 * views by resource id.
	 */
	public void onClick(View v) {
		if(isDialogCancelledAlready) return;
		int viewId = v.getId();
		if(adImage!=null && v==adImage){
			if(r2AdImage!=null && r2AdImage.linkUrl!=null && !"".equalsIgnoreCase(r2AdImage.linkUrl) && act!=null){
				// Only links starting with "http:" or "https:", matched case-sensitively, open a
				// view intent; other links are ignored.
				if(r2AdImage.linkUrl.startsWith("http:") || r2AdImage.linkUrl.startsWith("https:")){
					Uri ad_uri = Uri.parse(r2AdImage.linkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, ad_uri);
					act.startActivity(intent);
				}
			}
		}else if(viewId==cancelLayoutId){
			this.cancel();
		}else if(viewId==checkImageId){
			// Checking stores the current time, which hides the image for a day. Unchecking stores
			// 1, so the next distance exceeds the limit. A tap before r2AdImage is set throws, the
			// exception is caught, and the toggle does not change.
			try {
				if(!checked){
					checkImage.setImageResource(R2AdUtils.getDrawableId(getContext(), "rt_ad_checked"));
					R2AdUtils.saveLatestTimestampForShowingAdImage(getContext(), r2AdImage.originalImageName, R2AdUtils.getNowTimestamp());
				}else{
					checkImage.setImageResource(R2AdUtils.getDrawableId(getContext(), "rt_ad_unchecked"));
					R2AdUtils.saveLatestTimestampForShowingAdImage(getContext(), r2AdImage.originalImageName, 1L);
				}
				checked = !checked;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the timer thread, so the cancel is posted to the handler. The flag is checked again
	 * there in case the dialog finished in between.
	 */
	public void onTimesUp(){
		Log.e("r2_sdk", "onTimesUp CALLED");
		if(isDialogCancelledAlready) return;
		if(handler!=null){
			handler.post(new Runnable() {
				public void run() {
					if(!isDialogCancelledAlready) cancel();
				}
			});
		}
	}
	
	/**
	 * Replaces any earlier timer. Timer(true) makes its thread a daemon, so it does not keep the
	 * process alive.
	 */
	public void startTheTimer(){
		Log.i("r2_sdk", "startTheTimer called");
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null) task = null;
		
		task = new TimerTask() {
			public void run() {
				onTimesUp();
			}
		};
		timer = new Timer(true);
		timer.schedule(task, LONGEST_WAITING_TIMESTAMP);
	}
	
	/**
	 * Cancelling the timer drops its pending task, so onTimesUp does not run. Once the timer is
	 * null, further calls do nothing.
	 */
	public void stopTheTimer(){
		Log.i("r2_sdk", "stopTheTimer called");
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
}
