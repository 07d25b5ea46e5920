/*
 * Requests library records through the shared request engine and sorts each reply into one
 * listener call. A reply whose data fails the internal error check counts as unsuccessful, a
 * non-empty content list counts as loaded, and everything else counts as empty. Network failures
 * map to onError and onUnsuccessful.
 */
package com.tordanor.android.core.mvp.library.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.recordsfilters.FilterRequest;
import com.tordanor.android.core.network.LibraryFilterReqKt;
import com.tordanor.android.core.network.LibraryRequestSortOrder;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.ErrorHandler;

import retrofit2.Response;

public class LibraryPageInteractorImpl implements LibraryPageInteractor {
    private final LibraryPageInteractor.OnLoadFinished onLoadFinished;

    LibraryPageInteractorImpl(LibraryPageInteractor.OnLoadFinished onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    /**
     * A single instance is reused for every request made by this interactor.
     */
    private RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>> libraryRecordCallback = new RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(BaseResponseData<Content<LibraryRecord>> responseData, Response response) {
            // Unwraps the payload before the checks so that a null reply and a null payload both
            // end up in the empty branch.
            Content<LibraryRecord> contentData = responseData != null ? responseData.getPayload() : null;
            // The internal error check runs first, so an error-flagged reply is never treated as
            // loaded even if it carries records; if response is null here, the listener gets no
            // call at all.
            if (responseData != null && ErrorHandler.internalErrorCheck(responseData)) {
                if (response != null) {
                    onLoadFinished.onUnsuccessful(response);
                }
            } else if (contentData != null && contentData.getContent() != null && !contentData.getContent().isEmpty()) {
                if (onLoadFinished != null) {
                    onLoadFinished.onLibraryLoaded(contentData.getContent());
                }
            } else {
                if (onLoadFinished != null) {
                    onLoadFinished.onEmptyResponse();
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            if (onLoadFinished != null) {
                if (throwable != null) {
                    onLoadFinished.onError(throwable);
                }
                // Not an else-branch: a failure carrying both a throwable and a response reports
                // both.
                if (response != null) {
                    onLoadFinished.onUnsuccessful(response);
                }
            }
        }
    };

    @Override
    public void loadLibraryRecords(AppTordanor appTordanor, int maxCount) {
        // Builds a filter limited to maxCount records with a descending sort, leaving the other
        // filter fields null; maxCount 20 requests at most 20 records.
        FilterRequest filterRequest = new FilterRequest(null, maxCount, LibraryFilterReqKt.createSortParamForLibraryFilterRequest(null, LibraryRequestSortOrder.DESC), null);
        RequestEngine.getInstance(appTordanor).getLibraryRecords(filterRequest, libraryRecordCallback);
    }
}
