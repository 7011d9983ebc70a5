package com.evrania.sdk.common.utils;

import android.app.Activity;

/**
 * Runs doInBackground on a new thread, then posts either onCancelled or onPostExecute to the owner
 * activity's UI thread, chosen by whether cancel(true) was called before the background work
 * returned.
 */
public abstract class R2SdkAsyncTask<T> {
	public void cancel(boolean cancle){
		isCancelled = cancle;
	}
	public void execute(){
		thread = new Thread(new Runnable(){
			public void run() {
				final T obj = doInBackground();
				// 如果activity为null
				if (null == getOwnerActivity()) {
					return;
				}

				if (isCancelled) {
					getOwnerActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCancelled();
						}

					});
				} else {
					getOwnerActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPostExecute(obj);
						}

					});
				}
			}
		});
		
		thread.start();
	}
	
	// 回调所在的activity，为null时不回调
    public  abstract Activity getOwnerActivity();
	
	abstract protected T doInBackground();
	abstract protected void onCancelled();
	abstract protected void onPostExecute(final T obj);
	
	/**
	 * volatile so a cancel from the UI thread is seen by the worker; cancelling never stops
	 * doInBackground itself.
	 */
	private volatile boolean isCancelled = false;
	

	private Thread thread = null;
	
	
}
