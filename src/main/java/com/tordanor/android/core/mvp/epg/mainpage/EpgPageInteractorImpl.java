/*
 * Loads programme guide data through the shared request engine and forwards each outcome to the
 * listener given at construction. A single callback object is reused for every request; on success
 * it passes the channel-to-programmes map straight through. On failure it reports a throwable, an
 * error response or both, logs each one as a non-fatal crash, and drains the error body to stderr.
 * Most watched channels come from the local channel database without any network call.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EpgPageInteractorImpl implements EpgPageInteractor {
    /**
     * Set once in the constructor; the callback reads it on every response, so results go to
     * whichever listener was supplied here.
     */
    private OnLoadFinished onLoadFinished;

    public EpgPageInteractorImpl(OnLoadFinished onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    /**
     * Field initializers run during construction, so this callback exists before loadMediaObjects
     * can use it.
     */
    private final RetrofitMigrationCallback<Map<String, List<Programme>>> onEpgForChannelCallBack = new RetrofitMigrationCallback<Map<String, List<Programme>>>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(Map<String, List<Programme>> responseData, Response response) {
            onLoadFinished.onMediaObjectsFinished(responseData);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response error) {
            if (throwable != null) {
                throwable.printStackTrace();
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(throwable);
                if (onLoadFinished != null) {
                    onLoadFinished.onError(throwable);
                }
            }
            if (error != null) {
                // Wraps the HTTP error response in an exception only so it can be logged as a
                // non-fatal crash; the listener still receives the raw response.
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(error));
                ResponseBody responseBody = error.errorBody();
                if (onLoadFinished != null) {
                    onLoadFinished.onUnsuccessful(error);
                }

                // The body is read and printed only after the listener has been notified; the
                // finally block closes it even when reading throws.
                if (responseBody != null) {
                    try {
                        System.err.print(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        responseBody.close();
                    }
                }
            }
        }
    };

    @Override
    public void loadMediaObjects(AppTordanor appTordanor, List<TVChannel> channelList, long fromDate, long toDate) {
        // Returns at once; the response later arrives on onEpgForChannelCallBack.
        RequestEngine.getInstance(appTordanor).getEpg(channelList, fromDate, toDate, onEpgForChannelCallBack);
    }

    @Override
    public List<DBChannelModel> getMostWatchedChannels(AppTordanor app) {
        return DBChannelUtils.getMostWatchedChannels(app);
    }
}
