/*
 * Declares the two table synchronisations, one for channels and one for vods. The listener learns
 * that each one finished, failed with a throwable, or got an unsuccessful Retrofit response.
 */
package com.tordanor.android.core.mvp.synchronization;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;

import retrofit2.Response;

public interface DBInteractor {

    void getChannels(AppTordanor appTordanor);

    void getVods(AppTordanor appTordanor);

    interface OnLoadFinished extends OnResponseListener {
        void onChannelsLoaded();

        void onVodsLoaded();

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
