/*
 * Marks a media as watched when playback starts: startMedia records it as current and, unless it
 * is already watched, sends the watched request and sets the flag only once the server agrees.
 */
package com.tordanor.android.core.media;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Watchable;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

/**
 * Marks a played media as watched on the server (POST api/media/vods/{id}/watched) and in the media object.
 */
public class WatcherChanger {

    @Nullable
    private Watchable currentMedia;

    public void startMedia(AppTordanor app, final Watchable watchable) {
        currentMedia = watchable;
        // Already watched media need no request but are still recorded as current.
        if (watchable.isWatched()) {
            return;
        }
        RequestEngine.getInstance(app).markVODAsWatched(watchable.getMediaId(), new RetrofitMigrationCallback<String>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return null;
            }

            @Override
            public void success(String result, Response response) {
                // The flag is set only after success, so after a failure the media stays unwatched
                // and a later startMedia sends the request again.
                watchable.setWatched(true);
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                Log.e("WatcherChanger", "mark as watched failed " + watchable.getMediaId() + " " + throwable + " " + response);
            }
        });
    }

    public void stopMedia(AppTordanor app) {
        // Only forgets the current media; a request already sent still completes.
        currentMedia = null;
    }
}
