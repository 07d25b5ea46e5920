/*
 * Contract for a host that exposes the shared records-refresh interactor and relays library record
 * changes: removing records, sending a save-record request for a playback URL with start and
 * finish times and a name, and retrying a record.
 */
package com.tordanor.android.mobile.ui.main;

import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl;

import java.util.List;

public interface DataSynchronizable {

    CommonRecordsRefreshableInteractorImpl getCommonRecordsRefreshInteractor();

    void removeItemsCRUTCH(List<LibraryRecord> records);

    void onSendSaveRecordRequest(int playbackUrlId, int startTime, int finisTime, String recordName);

    void onSendRetryRequest(LibraryRecord libraryRecord);

    /**
     * Callbacks for observers of those record changes.
     */
    interface DataSynchronizeObserver {

        void onRemoveRecords(List<LibraryRecord> records);

        void onRemovePrePendingItems(List<LibraryRecord> records);

        void onSendSaveRecordRequest(int playbackUrlId, int startTime, int finisTime);

        void onSendRetryRequest(LibraryRecord libraryRecord);

    }
}
