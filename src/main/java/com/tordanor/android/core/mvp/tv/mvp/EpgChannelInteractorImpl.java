/*
 * Requests the programme guide of a single channel for a window around the current time through
 * RequestEngine's asynchronous getEpg, and routes the outcome to the one OnLoadFinished listener
 * given at construction. A null or empty map becomes onEmptyResponse with the channel id, and a
 * filled map goes to onEpgLoaded. Failures are logged, then passed on as onError, onUnsuccessful
 * or both. The same listener is returned as the response listener, so it also hears announcements
 * flagged in a successful response.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class EpgChannelInteractorImpl implements EpgChannelInteractor {
    /**
     * Half-width of the request window in milliseconds: 24*60*60*1000 = 86,400,000. A request made
     * at now covers now - 1 day through now + 1 day, 48 hours in all.
     */
    private static final long NEXT_PROGRAMMES_EPG_REQUEST_RANGE = 24 * 60 * 60 * 1000L;   //one day

    private final OnLoadFinished onLoadFinished;

    public EpgChannelInteractorImpl(@NonNull OnLoadFinished onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void loadEpgForChannel(AppTordanor app, final TVChannel channel) {
        long now = DateFormatUtils.getCurrentTimeMillis();
        RequestEngine.getInstance(app).getEpg(Collections.singletonList(channel),
                now - NEXT_PROGRAMMES_EPG_REQUEST_RANGE, now + NEXT_PROGRAMMES_EPG_REQUEST_RANGE,
                new RetrofitMigrationCallback<Map<String, List<Programme>>>() {
                    @Override
                    @Nullable
                    public OnResponseListener getOnResponseListener() {
                        // Handing back the listener lets the request engine tell it about
                        // announcements, which would otherwise go to no one.
                        return onLoadFinished;
                    }

                    @Override
                    public void success(Map<String, List<Programme>> programmes, Response response) {
                        // A null body and an empty map are reported alike, with the channel's id
                        // so the listener can tell which channel had no guide.
                        if (programmes == null || programmes.isEmpty()) {
                            onLoadFinished.onEmptyResponse(channel.getId());
                        } else {
                            onLoadFinished.onEpgLoaded(programmes);
                        }
                    }

                    @Override
                    public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                        Log.e(RequestEngine.NETWORK_TAG, " epg for channel request " + channel.getId() + " " + throwable);
                        // A failure may carry a throwable, a response or both. Each non-null one
                        // is forwarded by itself, so a failure with both yields two listener
                        // calls.
                        if (throwable != null) {
                            onLoadFinished.onError(throwable);
                        }
                        if (response != null) {
                            onLoadFinished.onUnsuccessful(response);
                        }
                    }
                });
    }
}
