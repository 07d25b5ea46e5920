/*
 * Opens an HTTP connection to the first URL given and reports whether any status line came back.
 * The boolean is delivered to ConnectionResult from onPostExecute. Any HTTP status counts as
 * reachable; an IOException, including a timeout, counts as unreachable.
 */
package com.tordanor.android.core.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;

/**
 * Checks in the background whether the server answers at all; the screens that show sign-in errors
 * show "no connection to the server" when it does not.
 */
public class CheckConnectionAsyncTask extends AsyncTask<HttpUrl, Void, Boolean> {

    /**
     * This value is used for both the connect and the read timeout, so a silent server can hold
     * the task for up to about 20 seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface ConnectionResult {
        void onConnectionResult(boolean result);
    }

    private final ConnectionResult connectionResult;

    public CheckConnectionAsyncTask(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    @Override
    protected Boolean doInBackground(HttpUrl... urls) {
        // With no URL, or a null first one, the result is false without any network call; any URLs
        // after the first are ignored.
        if (urls.length == 0 || urls[0] == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) urls[0].url().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The status itself is discarded: a 404 or 500 still proves the server answered.
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Disconnecting in finally releases the connection on both the success path and the
            // failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            connectionResult.onConnectionResult(result);
        }
    }
}
