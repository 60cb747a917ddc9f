/*
 * Reports whether a mobile, Wi-Fi or Bluetooth network is connected; the ad code uses it to decide
 * whether to request another ad.
 */
package com.velradex.wild.animal.photoframes.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context){
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true as soon as any one of the three types is connected. Other network types are
        // not checked, so a device on one of those counts as offline.
        if ( isConnected(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) ||
                isConnected(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) ||
                isConnected(conMan.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH)))
            return true;
        return false;
    }

    // getNetworkInfo returns null for network types the device does not have
    private static boolean isConnected(NetworkInfo info){
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

}
