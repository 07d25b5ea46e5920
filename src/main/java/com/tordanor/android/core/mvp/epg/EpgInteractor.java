/*
 * Contract for the EPG data layer: paged channel loading within a start/end time window, reading
 * locally stored channels, and recording requests. Outcomes are reported to an OnLoadFinished
 * listener.
 */
package com.tordanor.android.core.mvp.epg;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface EpgInteractor {

    void startPagination(AppTordanor appTordanor, int startPage);
    /**
     * Either overload starts loading, from one starting index or from an explicit list of pages.
     */
    void startPagination(AppTordanor appTordanor, List<Integer> pageIndexes);

    long getStart();
    long getEnd();
    /**
     * Cancels any paging that is still running.
     */
    void unSubscribe();

    List<DBChannelModel> getAllChannelsFromTV(AppTordanor appTordanor);
    void sendRecordCreateRequest(AppTordanor app, int channelId, long startTime, long endTime);

    /**
     * Adds empty, error, unsuccessful-response and record-start outcomes to OnResponseListener.
     */
    interface OnLoadFinished extends OnResponseListener {
        void onEmptyResponse();
        void onError(@Nullable Throwable throwable);
        void onUnsuccessful(Response response);
        void onSuccessStartAddRecord(BaseEntity responseData);
        void onFailAddRecord(Throwable throwable, Response<?> response);
    }
}
