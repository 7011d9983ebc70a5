/*
 * Records once per device that the SDK server has been told about an install, and then separately
 * reports the Adjust device id. A background thread reads a stored flag, checking the private app
 * file first and then an external-storage copy, and copies whichever it finds to the other place.
 * If no flag exists, it sends a generated one synchronously and, on code "0", saves an encrypted
 * marker in both places. If Adjust is in use and no Adjust uid is saved yet, the same thread
 * becomes a Looper thread and retries the Adjust report through mHandler. The attempt count, the
 * success flag and the handler live on the singleton.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.R2DeviceActivation;
import com.evrania.sdk.R2DeviceAdjustActivation;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.response.ResponseData;
import com.evrania.sdk.sec.LocalDataProtection;

public class DeviceActivationHelper {
	/**
	 * Delay in milliseconds between Adjust attempts.
	 */
	private int TIME=10000;
	private Handler mHandler;
	/**
	 * Counts attempts for the life of the process; nothing resets it.
	 */
	private int mAttemptCount=0;
	private Context mContext;
	private boolean isSuccessful=false;

	private static volatile DeviceActivationHelper instance;

	public static DeviceActivationHelper getInstance() {
		if (instance == null) {
			synchronized (DeviceActivationHelper.class) {
				if (instance == null) {
					instance = new DeviceActivationHelper();
				}
			}
		}
		return instance;
	}

	private DeviceActivationHelper() {
	}

	public void sendActivationFlagToSdkServerIfHasNotYet(final Context context) {
		if (context == null) {
			return;
		}
		mContext=context;
		new Thread() {
			@Override
			public void run() {
				try {
					String activationFlag = getActivationFlag(context);
					// A null or empty flag means the server has not yet acknowledged activation.
					if (activationFlag == null || "".equals(activationFlag)) {
						// 如果激活标志没有被成功发给平台服务器，那么发一次
							String customDeviceActivationFlag = DeviceUtil.generateActivationFlag(context);
							R2DeviceActivation request = new R2DeviceActivation(context, customDeviceActivationFlag, null);
							ResponseData responseData = request.executeSync();
							String code = "";
							String msg = "";
							if (responseData != null) {
								code = responseData.getCode();
								code = code == null ? "" : code;
								msg = responseData.getMsg();
								msg = msg == null ? "" : msg;
							}
							if ("0".equals(code)) {
								R2Logger.i("successfully sent the activation flag");

								// A fixed marker is stored rather than the generated flag;
								// getActivationFlag only checks that some non-empty value exists.
								saveActivationFlag(context, "ActivationFlagIsSent");
							} else {
								R2Logger.e("error = [ code = " + code + ", msg = " + msg + " ] when sending the activation flag");
							}

					} else {
						R2Logger.i("Activation is already complete");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs whether or not the activation step above succeeded.
				if (!R2AJ.isAdjustUsed()) {
					R2Logger.e("Adjust is not used in this app");
					return;
				}
				// A saved Adjust uid means an earlier run already finished the report.
				if (!TextUtils.isEmpty(PreferencesHelper.getAdjustUid(context))){
					return;
				}
				// prepare must come before the Handler is created on this thread; loop blocks here
				// until runnable calls quit.
				Looper.prepare();
				mHandler = new Handler(Looper.myLooper());
				mHandler.postDelayed(runnable,TIME);
				Looper.loop();
			}
		}.start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Example: runs at about 10, 20 and 30 s raise the count to 1, 2 and 3, and the run at
			// about 40 s sees 3 > 2 and quits. That gives at most three sends, plus the time each
			// blocking send takes.
			if (mAttemptCount > 2||isSuccessful) {
				mHandler.removeCallbacks(runnable);
				// Ends Looper.loop(), so the thread that runs these posts finishes.
				Looper.myLooper().quit();
				return;
			}
			attemptAdjustActivation();
		}
	};

	private  void attemptAdjustActivation(){
		mAttemptCount++;
		sendAdjustActivation();
		// The next run is posted even after a success; that run sees isSuccessful and stops the
		// loop.
		mHandler.postDelayed(runnable,TIME);
	}

	private void sendAdjustActivation(){
		String ajuid = R2AJ.getInstance().getAdid();
		// The Adjust id may not be ready yet; the attempt is still counted.
		if (TextUtils.isEmpty(ajuid)) {
			return ;
		}
		R2Logger.i("successfully get the aj_uid");
		R2DeviceAdjustActivation request = new R2DeviceAdjustActivation(mContext,null);
		ResponseData responseData = request.executeSync();
		String code = "";
		String msg = "";
		if (responseData != null) {
			code = responseData.getCode();
			code = code == null ? "" : code;
			msg = responseData.getMsg();
			msg = msg == null ? "" : msg;
		}
		if ("0".equals(code)) {
			R2Logger.i("successfully sent the adjust activation flag");
			// Persisting the uid makes later calls stop at the saved-uid check.
			PreferencesHelper.saveAdjustUid(mContext,ajuid);
			isSuccessful=true;
		} else {
			R2Logger.e("error = [ code = " + code + ", msg = " + msg + " ] when sending the adjust activation flag");
		}

	}

	/**
	 * Returns the decrypted flag, or null or "" when none is found or an exception occurs. Callers
	 * treat both as absent.
	 */
	private String getActivationFlag(Context context) {
		R2Logger.i("getActivationFlag() called");
		String activationFlag;

		try {
			activationFlag = getActivationFlagFromAppFile(context);
			if (activationFlag != null && !"".equals(activationFlag)) {
				R2Logger.i("find the activation flag in the app file");
				saveActivationFlagToExSdCard(context,activationFlag);
			} else {
				R2Logger.i("cannot find the activation flag in the app file");

				activationFlag = getActivationFlagFromExSdCard(context);
				if (activationFlag != null && !"".equals(activationFlag)) {
					R2Logger.i("find the activation flag in the built-in sdcard file");
					saveActivationFlagToAppFile(context,activationFlag);
				} else {
					R2Logger.i("cannot find the activation flag in the built-in sdcard file");
				}
			}
		} catch (Exception e) {
			activationFlag = null;
			e.printStackTrace();
		}

		return activationFlag;
	}

	private void saveActivationFlag(Context context, String activationFlag) {
		R2Logger.i("saveActivationFlag() called");
		if (saveActivationFlagToAppFile(context, activationFlag)) {
			R2Logger.i("ActivationFlag is saved in the app file");
		}

		// Permission is checked here as well, so a missing permission skips the external copy
		// without the error log inside saveActivationFlagToExSdCard.
		if (R2PermissionUtil.isAccessExternalStoragePermissionGranted(context) &&
				saveActivationFlagToExSdCard(context, activationFlag)) {
			R2Logger.i("ActivationFlag is saved in the built-in sdcard file");
		}
	}

	private boolean saveActivationFlagToAppFile(Context context, String activationFlag) {
		// An empty flag is not written, and false is returned.
		if (R2Checker.isStringNotNullAndEmpty(activationFlag)) {
			R2Logger.i("save the activation flag in the app file");
			return AppFileHelper.saveContent(context, R2Constants.getActivationFlagSaveName(), encryptActivationFlag(activationFlag));
		} else {
			return false;
		}
	}

	private String getActivationFlagFromAppFile(Context context) {
		// 不用检查有没有获取文件读写权限，因为app file的读写不需要这些权限
		return decryptActivationFlag(AppFileHelper.getContent(context, R2Constants.getActivationFlagSaveName()));
	}

	private boolean saveActivationFlagToExSdCard(Context context, String activationFlag) {
		if (R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
			if (R2Checker.isStringNotNullAndEmpty(activationFlag)) {
				try {
					R2Logger.i("save the activation flag in the built-in sdcard file");
					return FileHelper.saveStringToFile(context, encryptActivationFlag(activationFlag), R2Constants.getActivationFlagSavePath(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return false;
			}
		} else {
			R2Logger.e("no permission for accessing the external storage");
		}

		return false;
	}

	/**
	 * Returns null without permission and "" when the file is empty or reading fails.
	 */
	private String getActivationFlagFromExSdCard(Context context) {
		String activationFlag = "";

		if (R2PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
			try {
				activationFlag = FileHelper.getStringFromFile(context, R2Constants.getActivationFlagSavePath(context));
				if (activationFlag != null && !"".equals(activationFlag)) {
					activationFlag = decryptActivationFlag(activationFlag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activationFlag = null;
			R2Logger.e("no permission for accessing the external storage");
		}

		return activationFlag;
	}

	/**
	 * A null result makes AppFileHelper.saveContent return false.
	 */
	private String encryptActivationFlag(String activationFlag) {
		if (activationFlag == null || "".equals(activationFlag)) {
			return null;
		} else {
			return new LocalDataProtection().encrypt_base64(activationFlag);
		}
	}

	/**
	 * Decryption uses a new LocalDataProtection with the Base64 variant, matching
	 * encryptActivationFlag so stored values round-trip.
	 */
	private String decryptActivationFlag(String ciphertext) {
		if (ciphertext == null || "".equals(ciphertext)) {
			return null;
		} else {
			return new LocalDataProtection().decrypt_base64(ciphertext);
		}
	}
}
