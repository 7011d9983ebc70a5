/*
 * Queries the system ConnectivityManager for the currently active network to tell whether it is
 * Wi-Fi, what to call it, and whether it is connected. Each method reads fresh state on every call
 * and treats a missing service or no active network as false or null.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isWifiNetWork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			return false;
		}
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		if (null == network) {
			return false;
		}
		// Only TYPE_WIFI yields true; mobile and every other type give false.
		switch (network.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return true;

		case ConnectivityManager.TYPE_MOBILE:
			return false;

		default:
			return false;
		}
	}

	// get the network type and network operator
	// the return value is either the network's extra info or its type name
	// also might be null
	public static String getNetworkTypeName(Context context) {
		String networkName = null;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == connectivityManager) {
			return networkName;
		}

		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		if(null == network) {
			return networkName;
		}

		String extraInfo = network.getExtraInfo();
		// Extra info is preferred over the type name, and double quotes are stripped from either,
		// so an extra info of "\"Home\"" becomes Home.
		if (null != extraInfo && extraInfo.length() > 0) {
			networkName = extraInfo.replace("\"", "");
		} else {
			String typeName = network.getTypeName();
			if(null != typeName && typeName.length() > 0) {
				networkName = typeName.replace("\"", "");
			}
		}
		
		return networkName;
	}

	public static boolean isNetworkConnected(Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if(connectivityManager == null) {
			return false;
		}

		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		// An active network that is still connecting counts as not connected.
		if (null != network && network.isConnected()) {
			return true;
		}

		return false;
    }
}
