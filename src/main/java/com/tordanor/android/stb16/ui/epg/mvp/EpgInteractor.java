/*
 * Contract for loading the guide's channels of a category and paging through them, with results,
 * failures and announcements reported to an OnLoadFinished listener.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface EpgInteractor {

    void loadMediaObjects(AppTordanor app, long categoryId);

    void startPagination(AppTordanor app, int startPage);

    void unSubscribe();

    interface OnLoadFinished extends OnResponseListener {
        void onEmptyResponse();

        void onError(@Nullable Throwable error);

        void onUnsuccessful(Response response);

        /**
         * Delivers the loaded channels together with start and end values.
         */
        void onMediaObjectsFinished(List<TVChannel> mediaItems, long start, long end);
    }
}
