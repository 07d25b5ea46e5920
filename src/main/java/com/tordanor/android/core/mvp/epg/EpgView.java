/*
 * Callbacks the programme guide screen implements to receive channel pages with their time window,
 * empty or failed loads, and record creation and upload results. The nested EPGRecordNegotiator
 * declares operations for marking, refreshing and clearing records whose creation is still
 * pending, plus a listener that receives each loaded record.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

import retrofit2.Response;

public interface EpgView extends GlobView {

    void mediaObjectsLoaded(List<TVChannel> tvChannelsWithProgramme, long start, long end);

    void onEmptyResponse();

    void onLibraryRecordUploaded(LibraryRecord uploadedRecord);

    void onEmptyResponseForRecordUploading(int libraryRecordID);

    void onUnsuccessfulResponseForRecordUploading(int libraryRecordID, Throwable error, Response<?> response);

    void onFailAddRecord();

    void onSuccessStartAddRecord(BaseEntity data);

    interface EPGRecordNegotiator {
        int STATUS_TASK_DELAY_SECONDS = 10;

        void setListener(EPGRecordNegotiatorListener listener);

        void removePrePendingRecords(List<LibraryRecord> records);

        void refreshRecord(int record_id);

        void needSaveProgramme(int channelId, long startTime, long endTime, String programmeTitle);

        /**
         * Takes the same channel id and Programme pair that
         * EpgPresenterImpl.isProgrammeRecordStarting uses for its pending check.
         */
        boolean isPrePendingStatus(int channelId, Programme programme);

        interface EPGRecordNegotiatorListener {
            void onLoadRecord(LibraryRecord record);
        }
    }
}
