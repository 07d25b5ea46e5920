/*
 * Loads the catch-up helpers of a channel or catch-up, starts and loads recordings, and lists a
 * channel's records. The void methods report through OnLoadFinished, which extends
 * OnResponseListener. The overload with the DVR flag and period start returns the helper list
 * directly and reports failure by throwing TordanorServerException or IOException instead of
 * calling the listener.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public interface CatchUpHelpersInteractor {

    @Deprecated
    void getCatchUpsHelpers(AppTordanor appTordanor, long channelId);

    void getCatchUpsHelpersV3(AppTordanor appTordanor, int channelId, int catchUpId);

    ArrayList<CatchupHelper> getCatchUpsHelpersV3(AppTordanor appTordanor, int channelId, int catchUpId, boolean withDVRFeature,
                                                   long beginPeriodTime) throws TordanorServerException, IOException;

    void sendRequestForStartRecord(AppTordanor appTordanor, CatchupHelper catchupHelper);

    void loadAddedRecord(AppTordanor appTordanor, int recordsId);

    void loadRecordsForChannel(AppTordanor appTordanor, int channelId, int currentCatchUpId);

    /**
     * The deprecated callbacks carry a channel id and the V3 ones a catch-up id, so an
     * implementation picks the pair that matches the load method it called.
     */
    interface OnLoadFinished extends OnResponseListener {
        @Deprecated
        void onChannelsLoadFinished(List<CatchupHelper> catchUps, long channelId);

        void onCatchUpsHelpersLoadFinishedOfCatchUps(List<CatchupHelper> catchUpHelpers, long catchUpsId);

        void onSuccessStartAddRecord(BaseEntity result);

        void onSuccessAddRecord(LibraryRecord libraryRecord);

        void onFailAddRecord();

        void onRecordsLoadFinished(List<LibraryRecord> libraryRecords, int channelId, int currentCatchUpId);

        @Deprecated
        void onEmptyResponse(long channelId);

        void onEmptyResponseV3(long catchUpId);

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
