/*
 * Derives an ad image's full file name, base name and type from its download path, caches the
 * image in the app's private files directory and decides whether it may be shown. The dialog
 * builds an instance on a worker thread and sets linkUrl, size and showingIt from the server
 * reply. It then calls isCached and loadImageAndSaveLocallyIfNeeded there, and needToShowIt on the
 * UI thread. isCached, the loader and the cleanup all use the same cache name, AD_IMAGE_PREFIX
 * plus the full name. The last-shown time is stored through R2AdUtils under the base name.
 */
package com.evrania.sdk.r2api.ad;

import android.content.Context;
import android.util.Log;

import com.evrania.sdk.common.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class R2AdImage {
	
	/**
	 * Used to find the files directory and the stored last-shown time. It is set even when the
	 * path is empty.
	 */
	private Context mContext = null;
	
	/**
	 * needToShowIt compares this with the gap between two R2AdUtils timestamps, so it is in their
	 * unit. The image shows again only when the gap is strictly larger.
	 */
	public static final int AD_IMAGE_BETWEEN_TIMESTAMP = 86400;//one day
	/**
	 * Each cached ad image is saved as this prefix plus originalImageFullName.
	 * clearCacheAdImagesIfNeeded deletes every file with the prefix before a download, so normally
	 * only the latest downloaded image stays.
	 */
	public static final String AD_IMAGE_PREFIX = "rtsdkadigdv_";
	
	public String localSavedPath = null;
	public String imageHttpPath = null;
	public String linkUrl = null;
	public String originalImageFullName = null;
	public String originalImageName = null;
	public String imageType = null;
	public int width = 1000;
	public int height = 1000;
	/**
	 * Stays false unless the caller sets it, and needToShowIt refuses to show while it is false.
	 */
	public boolean showingIt = false;
	
	public R2AdImage(Context context, String thePath){
		mContext = context;
		// With an empty path every derived field stays null, so isCached and the loader return
		// without doing any work.
		if(thePath==null || thePath.length()<=0) return;
		imageHttpPath = thePath;
		Log.i("r2_sdk", "ad image http path -> " + imageHttpPath);
		try {
			// Example: a path ending in "/promo.jpg" gives full name "promo.jpg", name "promo" and
			// type "jpg". A name that fails the check leaves all three null.
			String imageName = getImageFullName();
			if(isImageNameValid(imageName)){
				originalImageFullName = imageName;
				Log.i("r2_sdk", "ad image full name -> " + originalImageFullName);
				int dotIndex = imageName.lastIndexOf(".");
				originalImageName = imageName.substring(0, dotIndex);
				imageType = imageName.substring(dotIndex+1);
				Log.i("r2_sdk", "ad image name -> " + originalImageName);
				Log.i("r2_sdk", "ad image type -> " + imageType);
			}
		} catch (Exception e) {
			originalImageName = null;
			imageType = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts a name only if its last dot is neither the first nor the last character. "promo.jpg"
	 * passes, while ".jpg", "promo." and "promo" fail, which keeps both substrings taken in the
	 * constructor non-empty.
	 */
	private boolean isImageNameValid(final String imageFullName){
		if(imageFullName==null || imageFullName.length()<=0) return false;
		int len = imageFullName.length()-1;
		int dotIndex = imageFullName.lastIndexOf(".");
		if(dotIndex<=0 || dotIndex==len) return false;
		return true;
	}
	
	/**
	 * Returns the text after the last slash. It returns null when there is no slash after index 0
	 * or when the path ends in a slash.
	 */
	private String getImageFullName(){
		String imageName = null;
		try {
			if(imageHttpPath!=null && imageHttpPath.length()>0){
				int slashIndex = imageHttpPath.lastIndexOf("/");
				if(slashIndex>0 && (slashIndex+1)<imageHttpPath.length()){
					imageName = imageHttpPath.substring(slashIndex+1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageName;
	}
	
	/**
	 * Allowed only when the server enabled it and more than AD_IMAGE_BETWEEN_TIMESTAMP has passed
	 * since the time stored for originalImageName. The dialog's checkbox stores the current time
	 * to hide the image, or 1 so that the gap exceeds the limit.
	 */
	public boolean needToShowIt(){
		Log.e("r2_sdk", "needToShowIt is called, showintIt = " + showingIt);
		if(!showingIt){
			Log.e("r2_sdk", "sdk server do not let the ad image show");
			return false;
		}
		
		long nowTimestamp = R2AdUtils.getNowTimestamp();
		long latestTimestamp = R2AdUtils.getLatestTimestampForShowingAdImage(mContext, originalImageName);
		long distance = nowTimestamp - latestTimestamp;
		if(distance>AD_IMAGE_BETWEEN_TIMESTAMP) return true;
		Log.e("r2_sdk", "palyer decided that the ad image is showed once in the last 24 hours");
		return false;
	}
	
	/**
	 * Checks only that the named file exists, not its size or content. The dialog uses the result
	 * to decide whether to show the download progress.
	 */
	public boolean isCached(){
		if(originalImageFullName==null || "".equals(originalImageFullName)) return false;
		String savedName = AD_IMAGE_PREFIX + originalImageFullName;
		File filesDir = mContext.getFilesDir();
		File localAdImage = new File(filesDir, savedName);
		if(localAdImage.exists()) return true;
		return false;
	}
	
	public void loadImageAndSaveLocallyIfNeeded(){
		// Reset first so that every early return or failure leaves it null, which makes
		// showAdImage cancel the dialog.
		localSavedPath = null;
		if(originalImageFullName==null || "".equals(originalImageFullName)) return;
		String savedName = AD_IMAGE_PREFIX + originalImageFullName;
		File filesDir = mContext.getFilesDir();
		File localAdImage = new File(filesDir, savedName);
		// A cache hit returns the stored path with no network access and without clearing other
		// cached images.
		if(localAdImage.exists()){
			localSavedPath = localAdImage.getAbsolutePath();
			Log.i("r2_sdk", "found locally saved image at " + localSavedPath);
		}else{
			//remove previously cached ad images before downloading the new one
			this.clearCacheAdImagesIfNeeded();
			byte[] imageData = this.getImageInBytes();
			if(imageData!=null && imageData.length>0){
				FileOutputStream fos = null;
				try {
					// openFileOutput writes into the same directory that getFilesDir returns, so
					// localAdImage already points at the file being written.
					fos = mContext.openFileOutput(savedName, Context.MODE_PRIVATE);
					fos.write(imageData);
					fos.flush();
					fos.close();
					localSavedPath = localAdImage.getAbsolutePath();
					Log.i("r2_sdk", "image is saved to " + localSavedPath);
				} catch (Exception e) {
					localSavedPath = null;
					e.printStackTrace();
					// A partly written image must not stay under the cache name.
					IOUtil.closeStream(fos);
					localAdImage.delete();
				}
			}else{
				localSavedPath = null;
			}
		}
	}
	
	/**
	 * Deletes every file in the files directory whose name starts with AD_IMAGE_PREFIX. Any
	 * exception raised here is caught and only printed.
	 */
	private void clearCacheAdImagesIfNeeded(){
		File filesDir = mContext.getFilesDir();
		try {
			if(filesDir.isDirectory()){
				File[] files = filesDir.listFiles();
				if(files != null && files.length!=0){
					for(int i=0; i<files.length; i++){
						File file = files[i];
						String fileName = file.getName();
						if(fileName!=null && fileName.startsWith(AD_IMAGE_PREFIX)){
							Log.e("r2_sdk", "found r2 ad image name -> " + fileName);
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads the whole body into memory in reads of up to 10 KB and returns it only for HTTP
	 * 200. A malformed URL, a failed connection, another status or a read error gives null.
	 */
	private byte[] getImageInBytes(){
		if(imageHttpPath==null) return null;
		URL url = null;
		try {
			url = new URL(imageHttpPath);
		} catch (MalformedURLException e) {
			Log.e("r2_sdk", "getImageInBytes exception - malformed image http path");
			e.printStackTrace();
		}
		if(url==null) return null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
			// The connect phase and each read are bounded, at 5000 ms.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
		} catch (Exception e) {
			if(conn!=null){
				try {
					conn.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			conn = null;
			is = null;
			Log.e("r2_sdk", "getImageInBytes exception - failed to build the connection");
			e.printStackTrace();
		}
		try {
			// Both are null when opening the connection failed above.
			if(conn==null || is==null) return null;
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024*10];
				int len = -1;
				while((len=is.read(buffer)) != -1){
					outputStream.write(buffer, 0, len);
				}
				outputStream.close();
				is.close();
				conn.disconnect();
				Log.e("r2_sdk", "successfully download the ad image...");
				return outputStream.toByteArray();
			}else{
				return null;
			}
		} catch (IOException e) {
			Log.e("r2_sdk", "getImageInBytes exception - failed to load the image bytes");
			e.printStackTrace();
			IOUtil.closeStream(is);
			conn.disconnect();
		}
		return null;
	}
	
}
