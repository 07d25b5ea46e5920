/*
 * Requests programmes for a given list of channels over a time range and passes the resulting map
 * to the OnLoadFinished listener. Failures are printed, sent to the crash logger as non-fatal and
 * reported to the listener.
 */
package com.tordanor.android.stb16.ui.epg.mvp.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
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

class EpgPageInteractorImpl implements EpgPageInteractor {

    private EpgPageInteractor.OnLoadFinished onLoadFinished;

    EpgPageInteractorImpl(EpgPageInteractor.OnLoadFinished onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void loadMediaObjects(AppTordanor app, List<TVChannel> channelsPageMediaObject, long fromTime, long toTime) {
        RequestEngine.getInstance(app).getEpg(channelsPageMediaObject, fromTime, toTime, onEpgForChannelCallBack);
    }

    private final RetrofitMigrationCallback<Map<String, List<Programme>>> onEpgForChannelCallBack = new RetrofitMigrationCallback<Map<String, List<Programme>>>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(Map<String, List<Programme>> map, Response response) {
            // The map goes to the listener as received, empty or not; no empty-response case is
            // raised here.
            onLoadFinished.onMediaObjectsFinished(map);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response error) {
            // A throwable and an error response are handled independently, so when both are
            // present the listener gets onError and then onUnsuccessful.
            if (throwable != null) {
                throwable.printStackTrace();
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(throwable);
                if (onLoadFinished != null) onLoadFinished.onError(throwable);
            }

            if (error != null) {
                // The error response is wrapped in TordanorServerException only for the crash log;
                // the listener receives the raw response.
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(error));
                ResponseBody errorBody = error.errorBody();
                if (onLoadFinished != null) onLoadFinished.onUnsuccessful(error);

                // The body is read once to print it to standard error and is closed in finally
                // even if reading throws IOException.
                if (errorBody != null) {
                    try {
                        System.err.print(errorBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        errorBody.close();
                    }
                }
            }
        }
    };
}
