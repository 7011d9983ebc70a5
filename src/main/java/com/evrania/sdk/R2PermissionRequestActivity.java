/*
 * Asks the user for runtime permissions for the SDK and reports the outcome through one
 * R2RequestPermissionCallback. The static launchActivity splits the requested names into
 * already-granted and still-needed sets. When nothing is needed it answers at once; otherwise it
 * starts this activity with the needed names as an extra, and onCreate passes them to the system
 * request. onRequestPermissionsResult then sorts the answers. Static fields carry the callback,
 * both sets and the description from launchActivity to the activity instance, so the granted set
 * reported at the end holds names granted earlier as well as in the dialog. When a denied
 * permission can no longer show a rationale, a non-cancellable dialog offers the app settings
 * screen before anything is reported.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.r2api.R2SDKAPI;

import java.util.HashSet;

public class R2PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without an intent or a non-empty permissions extra there is nothing to request, so the
		// activity closes without calling the callback.
		Intent intent = getIntent();
		if(null == intent){
			finish();
			return;
		}
		
		String[] permissions = intent.getStringArrayExtra(INTENT_EXTRA_KEY_PERMISSIONS);
		if(permissions == null || permissions.length <= 0){
			finish();
			return;
		}
		
		// The answer comes back in onRequestPermissionsResult under this same request code, which
		// is the only code that method handles.
		ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
		R2Logger.d("OnRequestPermissionsResultCallback.onRequestPermissionsResult CALLED");
		
		boolean allGranted = true;
		boolean showRationaleUi = false;
		
		if(requestCode == PERMISSION_REQUEST_CODE){
			// An empty result means the request was interrupted or cancelled, so it counts as
			// denied.
			if(permissions == null || permissions.length <= 0){
				allGranted = false;
			}else{
				// grantResults is read at the same index as permissions, so the two arrays must
				// have matching lengths, as the system supplies them.
				for(int i = 0; i < permissions.length; i++){
					String strResult = "";
					
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
						// The set is created lazily here in case the activity was started without
						// launchActivity having reset it.
						if(mGrantedPermissions == null){
							mGrantedPermissions = new HashSet<String>();
						}
						
						mGrantedPermissions.add(permissions[i]);
						strResult = "Granted";
					}else {
						strResult = "Not Granted";
						R2Logger.e(TAG,permissions[i]+" => "+(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])));
						// A false rationale after a denial means the system will not explain the
						// permission again. For example, CAMERA denied with rationale false leads
						// to the settings dialog, while RECORD_AUDIO denied with rationale true
						// only leads to onDenied.
						if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
							//只有为false时才为某权限提示对话框；否则不提示对话框；
							showRationaleUi = true;
							allGranted = false;
						}else{
							allGranted = false;
						}
					
					}
					R2Logger.d(TAG, permissions[i]+" => "+strResult);
				}
			}
			
			// On the dialog path both the callback and finish() are deferred to the dialog's
			// buttons.
			if(showRationaleUi){
				showRationaleUi();
			}else{
				if(allGranted){
					// On success the callback receives the whole static set, including names that
					// were already granted before the system dialog.
					callbackOnGranted(mGrantedPermissions);
				}else if(mCallback != null){
					mCallback.onDenied();
				}
				finish();
			}
		}
	}
	
	/**
	 * 当权限被拒绝且选择了Never Ask时提示此Dialog
	 */
	public void showRationaleUi(){
		// The package name is captured in a final local so the click listener can build the
		// package: URI for the app details screen.
		final String packageName = getPackageName();
		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(R2PermissionRequestActivity.this);
		
		// An empty or null description falls back to the SDK string looked up by key.
		if(!TextUtils.isEmpty(mPermissionDescription)){
			builder.setMessage(mPermissionDescription);
		}else{
			builder.setMessage(R2SDKAPI.getInstance().getString("r2_request_permission_tips"));
		}
		
		builder.setPositiveButton(R2SDKAPI.getInstance()
				.getString("r2_as_dialog_confirm"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri packageURI = Uri.parse("package:"+packageName);
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
						// The positive button reports neither granted nor denied; it opens the
						// settings screen and closes this activity.
						startActivity(intent);
						finish();
					}
				});

		builder.setNegativeButton(R2SDKAPI.getInstance()
				.getString("r2_as_dialog_cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(mCallback != null){
							mCallback.onDenied();
						}
						finish();
					}
				});
		AlertDialog alert = builder.create();
		// Because the dialog is not cancellable, back presses and outside touches cannot close it;
		// one of the two buttons must be chosen.
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * 
	 * 便捷启动 R2PermissionRequestActivity
	 * @param context
	 * @param permissions
	 * @param descrption
	 * @param cb
	 */
	public static void launchActivity(Context context,final String[] permissions,
			final String descrption, 
			R2RequestPermissionCallback cb){
		
		// A null context or a null or empty array does nothing and calls no callback.
		if(context != null && permissions != null && permissions.length != 0){
			// Both sets are reset so that names from a previous request do not carry into this
			// one.
			clear();
			
			mCallback = cb;
			
			for(String permission : permissions){
				// Duplicate names collapse in the HashSets. For example, {CAMERA, RECORD_AUDIO}
				// with CAMERA already held gives granted {CAMERA} and request {RECORD_AUDIO}, so
				// only RECORD_AUDIO goes to the system.
				if(isPermissionGranted(context, permission)){
					mGrantedPermissions.add(permission);
				} else{
					mRequestPermissions.add(permission);
				}
			}
			
			// When everything is already granted, onGranted runs synchronously on the caller's
			// thread and no activity is started.
			if(mRequestPermissions.size() == 0){
				callbackOnGranted(mGrantedPermissions);
			}else{
				
				mPermissionDescription = descrption;
				
				Intent intent = new Intent(context, R2PermissionRequestActivity.class);
				// This flag is required because context may be an Application or another
				// non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(INTENT_EXTRA_KEY_PERMISSIONS, mRequestPermissions.toArray(new String[mRequestPermissions.size()]));
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * 清除各集合
	 */
	private static void clear(){
		if(mGrantedPermissions != null){
			mGrantedPermissions.clear();
			mGrantedPermissions = null;
		}
		
		if(mRequestPermissions != null){
			mRequestPermissions.clear();
			mRequestPermissions = null;
		}
		
		mGrantedPermissions = new HashSet<String>();
		mRequestPermissions = new HashSet<String>();
	}
	
	private static void callbackOnGranted(HashSet<String> grantedPermissions){
		if(mCallback != null){
			mCallback.onGranted(grantedPermissions);
		}
	}
	
	/**
	 * These static fields are shared between the static launcher and the activity instance.
	 * mGrantedPermissions collects names from both stages.
	 */
	private static HashSet<String> mGrantedPermissions = null;
	private static HashSet<String> mRequestPermissions = null;
	private static R2RequestPermissionCallback mCallback = null;

	/**
	 * 请求码
	 */
	private static final int PERMISSION_REQUEST_CODE = 1001;
	/**
	 * 静态常量
	 */
	private static final String INTENT_EXTRA_KEY_PERMISSIONS = "permissions";

	/**
	 * 标签
	 */
	private static final String TAG = "R2PermissionRequestActivity";
	/**
	 * Set just before the activity is started, and read by showRationaleUi.
	 */
	private static  String mPermissionDescription = "";

	public static boolean isPermissionGranted(Context context,final String permission)
	{
		if (null == context || null == permission || "".equals(permission)) {
			//如果传入参数为空；或者为null，返回false；
			return false;
		}

		boolean result = false;
		final int systemVersion = Build.VERSION.SDK_INT;
		// targetSdkVersion decides which check is used. For apps targeting below 23 on a newer
		// system, PermissionChecker also reflects app-op state.
		final int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

		if (systemVersion >= Build.VERSION_CODES.M) {
			// android 6.0 以上权限不同;
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				//targetSdkVersion >= 23 ，调用ContextCompat提供的权限获取方法
				result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				//targetSdkVersion < 23 ，调用PermissionChecker提供的权限获取方法
				result = PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
			}
		}else{
			//api 版本 < 23 ，视为权限已全部授予
			result = true;
		}
		return result;
	}
}
