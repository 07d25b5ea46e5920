/*
 * Loads the last watched catch-up entries through the shared database request queue and hands the
 * outcome to the page view. The read is queued under its own identification string, and the
 * returned stream delivers a queue item to the subscriber. The subscriber sends that item either
 * to the error callback or to the loaded callback of the view.
 */
package com.tordanor.android.core.mvp.catchup.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.db.catchup.DBChannelCatchUpModel;

import java.util.List;

import rx.functions.Action1;

public class CatchUpPagePresenterImpl implements CatchUpPagePresenter {
    private static final String DB_GET_LAST_WATCHED_CATCH_UPS_RUNNABLE_IDENTIFICATION = "DB_GET_LAST_WATCHED_CATCH_UPS_RUNNABLE_IDENTIFICATION";

    private final CatchUpPageView catchUpPageView;

    public CatchUpPagePresenterImpl(CatchUpPageView catchUpPageView) {
        this.catchUpPageView = catchUpPageView;
    }

    @Override
    public void getLastWatchedCatchUp(final AppTordanor appTordanor) {
        // No broadcast runnable is passed here, unlike the insert in CatchUpPlayInteractorImpl;
        // only the query and its identification are given.
        DBPendingRequestEngine.getInstance().putRequestForChangeDB(null, new DBPendingRequestEngine.Invoke<List<DBChannelCatchUpModel>>() {
            @Override
            public List<DBChannelCatchUpModel> runQuery() {
                return DBCatchUpUtils.getLastWatchedCatchUp(appTordanor);
            }
        }, DB_GET_LAST_WATCHED_CATCH_UPS_RUNNABLE_IDENTIFICATION).subscribe(new Action1<DBPendingRequestEngine.DBQueueItem<List<DBChannelCatchUpModel>>>() {
            @Override
            public void call(DBPendingRequestEngine.DBQueueItem<List<DBChannelCatchUpModel>> dbQueueItem) {
                // A null result also counts as a failure even without a throwable, so onError can
                // receive null, which the view's nullable parameter allows.
                if (dbQueueItem.getThrowable() != null || dbQueueItem.getResultData() == null) {
                    catchUpPageView.onError(dbQueueItem.getThrowable());
                } else {
                    catchUpPageView.OnLoaded(dbQueueItem);
                }
            }
        });
    }
}
