/*
 * Operations the catch-up list screen asks of its presenter: attaching the view, loading catch-ups
 * and their programmes in the older and V3 forms, loading and refreshing library records, and
 * starting or loading a recording for a programme.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.NonNull;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;

public interface CatchUpListPresenter {

    void setCatchUpListView(final CatchUpListView catchUpListView);

    @Deprecated
    void getCatchUpChannels();

    void getCatchUpsV3();

    @Deprecated
    void getCatchUpsHelpers(long channelId);

    void getCatchUpsHelpersV3(@NonNull CatchUp catchUp);

    void getRecordsForCatchUp(int catchUpId, int channelId);

    boolean hasCatchUpUListView();

    void onDestroy();

    void refreshRecord(int channelId);

    /**
     * Lets a list item hand its programme to whoever sends the record creation request.
     */
    interface OnSendCreateRecordRequest {
        void sendCreateRecordRequest(CatchupHelper catchupHelper);
    }

    void sendRequestForStartRecord(CatchupHelper catchupHelper);

    void loadAddedRecord(long recordsId);

    void refreshRecord(CatchupHelper catchupHelper);
}
