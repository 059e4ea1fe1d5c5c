package com.belrimex.seventeenload.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.main.ExitApplication;

public class NetConnection {

	/**
	 * This needs ExitApplication's instance to exist. It checks with the application context.
	 */
	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(ExitApplication.getInstance().getApplicationContext());
	}

	/**
	 * 同时记下Config.online和网络类型Config.linetype（"WIFI"、"MOBILE"）。
	 * linetype is left as it was when the type name is null (Robolectric's stand-in NetworkInfo has
	 * none), since the adapters call linetype.equals(..).
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// online is rewritten on every call, including when no network is active, so it always
		// holds the result of the last check.
		Config.online = networkInfo != null && networkInfo.isConnected();
		if (networkInfo != null && networkInfo.getTypeName() != null) {
			Config.linetype = networkInfo.getTypeName();
		}
		return Config.online;
	}
}
