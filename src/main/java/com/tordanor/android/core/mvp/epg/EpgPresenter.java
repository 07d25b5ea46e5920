/*
 * Presenter contract for the EPG screen: binding a view, loading items for a date, paging
 * channels, and starting, checking or clearing pending recordings.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.db.channels.DBChannelLoadObserver;

import java.util.List;

/**
 * Extends DBChannelLoadObserver, so an implementation also receives that observer's callbacks.
 */
public interface EpgPresenter extends DBChannelLoadObserver {

    void onBind(EpgView epgView);

    void loadMediaItems(long date);

    void onDestroy();

    void startPagination(int adapterPosition);

    void startPagination(List<Integer> pageIndexes);

   void refreshRecord( int channelId);

   void sendRequestForStartRecord(int channelId, long startTime, long endTime);

    boolean isProgrammeRecordStarting(int channelId, Programme programme);

    void addRequestForStartRecord(int channelId, long startTime, long endTime);

   void removePrePendingRecords(List<LibraryRecord> records);
}
