/*
 * Declares how the library page asks for its newest records, capped at a maximum count, and how
 * the outcome comes back through a listener: a list of records, an empty result, an error or an
 * unsuccessful response.
 */
package com.tordanor.android.core.mvp.library.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface LibraryPageInteractor {
    void loadLibraryRecords(AppTordanor appTordanor, int maxCount);

    interface OnLoadFinished extends OnResponseListener {
        void onError(@Nullable Throwable t);

        void onEmptyResponse();

        void onLibraryLoaded(List<LibraryRecord> libraryRecords);

        void onUnsuccessful(Response response);
    }
}
