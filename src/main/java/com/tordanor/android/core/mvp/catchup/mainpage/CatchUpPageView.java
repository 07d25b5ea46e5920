/*
 * Callbacks through which the catch-up page receives the queued query result or its failure.
 */
package com.tordanor.android.core.mvp.catchup.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.catchup.DBChannelCatchUpModel;

import java.util.List;

public interface CatchUpPageView {

    void OnLoaded(DBPendingRequestEngine.DBQueueItem<List<DBChannelCatchUpModel>> dbChannelModelList);

    /**
     * The throwable is null when the query returned no list without throwing.
     */
    void onError(@Nullable Throwable throwable);
}
