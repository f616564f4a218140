/*
 * Keeps app-wide static settings: sharing title and text, version and revision numbers,
 * component-name strings for four activities, and a connectivity check that the web screen runs
 * before loading its page.
 */
package com.cyriria.kcomedynights;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppConfig
{
    public static String shareTitle = "New Men hairstyles 2018";
    public static String shareText = "\n" +
            "Download Free Now\n" +
            "https://play.google.com/store/apps/details?id=com.example.menhairstyles";

    public static int versionCode = 202;
    public static int revisionCode = 302;

    /**
     * Each string follows the ComponentInfo{package/class} text form produced by
     * ComponentName.toString().
     */
    public static String splashComponent = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.SplashActivity}";
    public static String indexComponent = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.IndexActivity}";
    public static String webviewComponent = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.WebviewActivity}";
    public static String aboutComponent = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.AboutActivity}";

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so a missing network and a
        // present but unconnected one both give false.
        return ((networkInfo != null) && networkInfo.isConnected());
    }
}
