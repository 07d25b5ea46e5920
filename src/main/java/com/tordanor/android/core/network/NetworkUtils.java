/*
 * Helpers that check connectivity in three ways: the system's active network, an HTTP connection
 * to a URL, and a single shell ping to a host. getConnectionType builds a readable status string
 * instead of a boolean. In both server checks, I/O errors are reported to the crash logger as
 * non-fatal and give false.
 */
package com.tordanor.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tordanor.android.core.qatools.QAUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Positional template: %1$s is the host and %2$s is inserted options, placed before the host.
     * "-c 1" sends exactly one packet.
     */
    private static final String HOST_PING_COMAND = "/system/bin/ping -c 1 %2$s %1$s ";
    private static final int WAIT_TIME_FOR_CHECK_SERVER_CONNECTION = 1000;
    private static final String WAIT_TIME = "-W 1000";

    /**
     * Returns true only when a ConnectivityManager is available and its active network reports
     * connected. A missing service or no active network gives false.
     */
    public static boolean isNetworkConnectionAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context.getApplicationContext();
        return isNetworkConnectionAvailable(appContext);
    }

    /**
     * Any HTTP status counts as reachable, including 404 or 500. getResponseCode returns -1 only
     * when the reply is not valid HTTP, which gives false, as does an IOException.
     */
    public static boolean isServerConnection(URL url) {
        HttpURLConnection urlc;
        try {
            Log.d("UtilsCore", "connection  url == " + url);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.connect();
            if (urlc.getResponseCode() != -1) {
                Log.d("UtilsCore", "connection urlc.getResponseCode() == " + urlc.getResponseCode());
                return true;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.d("UtilsCore", " connection server error");

            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e1);
        }
        return false;
    }

    public static boolean isSuccessfulServerPing(String url) {
        boolean flag = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            // With empty options and host "example.org", this yields "/system/bin/ping -c 1
            // example.org ".
            String pingCommand = String.format(HOST_PING_COMAND, url, "");
            Log.d("UtilsCore", "command == " + pingCommand);
            Process pingProcess = runtime.exec(pingCommand);

            // Blocks the calling thread until ping exits. Exit code 0 means a reply arrived; any
            // other code leaves the result false.
            int exitVa = pingProcess.waitFor();

            Log.d("UtilsCore", "exitVa == " + exitVa + url);
            if (exitVa == 0) {
                flag = true;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();

            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);

            flag = false;
            Log.d("UtilsCore", " ping server error");
        }
        return flag;
    }

    /**
     * Returns one of three fixed strings when there is no manager, no active network, or a network
     * neither connected nor connecting. Otherwise it returns type and subtype on two lines, with
     * null names as empty, for example "WIFI \n ".
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return "IMPOSSIBLE_TO_DETERMINE";
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return "NO_DEFAULT_NETWORK";
        }

        if (!networkInfo.isConnectedOrConnecting()) {
            return "NOT_CONNECTED_AND_NOT_CONNECTING";
        }

        String typeName = networkInfo.getTypeName();
        String subtypeName = networkInfo.getSubtypeName();

        return String.format("%1$s \n %2$s",
                typeName == null ? "" : typeName,
                subtypeName == null ? "" : subtypeName);
    }
}
