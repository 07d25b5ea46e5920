/*
 * Writes a catch-up entry to the database through the shared request queue and pairs the write
 * with a runnable that broadcasts the catch-up upload action. The insert runs inside the queued
 * Invoke. The broadcast runnable is handed to the same queue call as the first argument.
 */
package com.tordanor.android.core.mvp.catchup.play;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.catchup.DBCatchUpUtils;

import java.util.Date;

public class CatchUpPlayInteractorImpl implements CatchUpPlayInteractor {
    private static final String DB_INSERT_CATCH_UP_RUNNABLE_IDENTIFICATION = "DB_INSERT_CATCH_UP_RUNNABLE_IDENTIFICATION";

    @Override
    public void insertCatchUp(final AppTordanor appTordanor, final TVChannel tvChannel, final Date currentServerTime,
                              final CatchupHelper catchupHelper, final boolean watched) {
        DBPendingRequestEngine.BroadcastSendRunnable broadcastSendRunnable = new DBPendingRequestEngine.BroadcastSendRunnable() {
            // Any throwable passed in is dropped, so run() does not depend on the outcome of the
            // insert.
            @Override
            public void setOperationThrowable(Throwable throwable) {
            }

            @Override
            public void run() {
                // Sends the catch-up upload action to the named receiver with no extras.
                appTordanor.sendBroadcast("com.tordanor.android.db.DateUploadFromDBReceiver",
                        DBCatchUpUtils.DB_CATCHUPS_UPLOAD_ACTION, null);
            }
        };
        DBPendingRequestEngine.getInstance().putRequestForChangeDB(broadcastSendRunnable, new DBPendingRequestEngine.Invoke<Void>() {
            @Override
            public Void runQuery() {
                DBCatchUpUtils.insertCatchUp(appTordanor, tvChannel, currentServerTime, catchupHelper, watched);
                // The Invoke is typed Void, so null is the only value it can return.
                return null;
            }
        }, DB_INSERT_CATCH_UP_RUNNABLE_IDENTIFICATION);
    }
}
