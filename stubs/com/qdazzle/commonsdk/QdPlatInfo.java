/*
 * Stand-in for the game platform SDK, not the SDK itself: reads the platform app id and key from
 * the app's manifest meta-data QD_COMM_APPID and QD_COMM_APPKEY.
 */
package com.qdazzle.commonsdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class QdPlatInfo {

    public static String getCommAppid(Context context) {
        return metaData(context, "QD_COMM_APPID");
    }

    public static String getCommAppkey(Context context) {
        return metaData(context, "QD_COMM_APPKEY");
    }

    private static String metaData(Context context, String key) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
