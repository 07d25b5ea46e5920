/*
 * Callbacks through which the catch-up presenter pushes data to a screen. These cover channel and
 * catch-up lists, date-grouped helpers, record states and empty results. The error,
 * unsuccessful-response and announcement calls that the presenter also makes come from GlobView.
 */
package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface CatchUpListView extends GlobView {

    @Deprecated
    void setChannels(List<TVChannel> channels);
    void setCatchUpsV3(List<CatchUp> channels);
    void onEmptyChannelsResponse();
    @Deprecated
    void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchups, long channelId);
    /**
     * Receives the map built by UtilsCore.formCatchUpMapFormList, together with the catch-up id
     * from the V3 helper request.
     */
    void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchups, long catchUpsId);
    void catchUpListPresenterCreate();
    void onSuccessStartAddRecord(BaseEntity result);
    void onSuccessUploadRecord(LibraryRecord libraryRecord);
    void onFailAddRecord();
    @Deprecated
    void onEmptyCatchUpsResponse(long channelId);
    void onEmptyCatchUpsResponseV3(long catchUpId);
    /**
     * The helper passed here already has the freshly uploaded record set on it.
     */
    void onRecordsOfCatchUpHelperUploaded(CatchupHelper requestHelper);
    /**
     * The presenter passes the interactor's channel id as the second argument.
     */
    void onRecordsLoaded(List<LibraryRecord> libraryRecords, int lastCatchUpChannelIndex, int currentCatchUpId);
}
