/*
 * Fetches catch-ups from the server and reports them to OnLoadFinished; when built with a DB
 * uploadable app it also queues updates of the local catch-up table on the DB request engine. Each
 * table update carries a runnable that records success on the app and broadcasts the outcome.
 * Without the app, nothing touches the data base. The object passed as the DB uploadable must also
 * be an AppTordanor, because the queued queries cast it.
 */
package com.tordanor.android.core.mvp.catchup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.AppTordanorDBUploadable;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

public class CatchUpChannelsInteractorImpl implements CatchUpChannelsInteractor {
    private static final String DB_CLEAR_OLD_CATCH_UPS_RUNNABLE_IDENTIFICATION = "DB_CLEAR_OLD_CATCH_UPS_RUNNABLE_IDENTIFICATION";

    /**
     * Receives every result and also serves as the request's response listener.
     */
    private final OnLoadFinished onLoadFinished;
    @Nullable
    private final AppTordanorDBUploadable appTordanorDBUploadable;

    /**
     * Without a DB uploadable app, loads only report results and clearOldCatchUps does nothing.
     */
    public CatchUpChannelsInteractorImpl(@NonNull OnLoadFinished onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
        this.appTordanorDBUploadable = null;
    }

    public CatchUpChannelsInteractorImpl(@NonNull OnLoadFinished onLoadFinished, @Nullable AppTordanorDBUploadable appTordanorDBUploadable) {
        this.onLoadFinished = onLoadFinished;
        this.appTordanorDBUploadable = appTordanorDBUploadable;
    }

    @Override
    @Deprecated
    public void getCatchUpChannels(AppTordanor appTordanor) {
        RequestEngine.getInstance(appTordanor).getCatchUpChannels(new RetrofitMigrationCallback<List<TVChannel>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(final List<TVChannel> channels, Response response) {
                // The table update is queued before the listener hears of the result, so the
                // listener can expect the update to follow.
                if (appTordanorDBUploadable != null) {
                    updateCatchUpsTable(new DBPendingRequestEngine.Invoke<Void>() {
                        @Override
                        public Void runQuery() {
                            // The channels are stored even when the list is empty or null, so the
                            // table follows the server's answer.
                            DBCatchUpUtils.updateCatchUps((AppTordanor) appTordanorDBUploadable, channels);
                            return null;
                        }
                    });
                }
                // Null and empty both count as an empty response.
                if (channels == null || channels.isEmpty()) {
                    onLoadFinished.onEmptyResponse();
                } else {
                    onLoadFinished.onChannelsLoadFinished(channels);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                onFailure(throwable, response);
            }
        });
    }

    @Override
    public void getCatchUpsV3(AppTordanor appTordanor) {
        RequestEngine.getInstance(appTordanor).getCatchUps(new RetrofitMigrationCallback<BaseResponseData<List<CatchUp>>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(BaseResponseData<List<CatchUp>> result, Response response) {
                // A null body is treated the same as an empty payload.
                final List<CatchUp> catchUps = result == null ? null : result.getPayload();
                if (catchUps != null) {
                    // the TV channel of a catch-up (not read from the JSON) is the channel the server sends with it
                    for (CatchUp catchUp : catchUps) {
                        catchUp.setTVChannel((TVChannel) catchUp.getSimpleCatchUpsChannel());
                    }
                }
                if (appTordanorDBUploadable != null) {
                    // the catch-ups of channels without catch-up any more are deleted
                    final Set<Long> channelsIds = new HashSet<>();
                    // With no payload the set stays empty and is still queued for the update.
                    if (catchUps != null) {
                        for (CatchUp catchUp : catchUps) {
                            if (catchUp.getTVChannel() != null) {
                                channelsIds.add(catchUp.getTVChannel().getId());
                            }
                        }
                    }
                    updateCatchUpsTable(new DBPendingRequestEngine.Invoke<Void>() {
                        @Override
                        public Void runQuery() {
                            DBCatchUpUtils.updateCatchUps((AppTordanor) appTordanorDBUploadable, channelsIds);
                            return null;
                        }
                    });
                }
                // The empty check comes after the table update is queued, so an empty answer still
                // updates the table.
                if (catchUps == null || catchUps.isEmpty()) {
                    onLoadFinished.onEmptyResponse();
                } else {
                    onLoadFinished.onCatchUpsLoadFinishedV3(catchUps);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                onFailure(throwable, response);
            }
        });
    }

    @Override
    public void clearOldCatchUps() {
        // Nothing to clear without the data base.
        if (appTordanorDBUploadable == null) {
            return;
        }
        // Queued with no broadcast runnable, so nobody is told when the clearing finishes.
        DBPendingRequestEngine.getInstance().putRequestForChangeDB(null, new DBPendingRequestEngine.Invoke<Void>() {
            @Override
            public Void runQuery() {
                DBCatchUpUtils.clearOldCatchUps((AppTordanor) appTordanorDBUploadable);
                return null;
            }
        }, DB_CLEAR_OLD_CATCH_UPS_RUNNABLE_IDENTIFICATION);
    }

    /**
     * Queues the given query with a runnable that, once the DB request engine has run the query,
     * records the outcome on the app and broadcasts it.
     */
    private void updateCatchUpsTable(DBPendingRequestEngine.Invoke<Void> updateCatchUpsCallable) {
        DBPendingRequestEngine.BroadcastSendRunnable onSendBroadCastRunnable = new DBPendingRequestEngine.BroadcastSendRunnable() {
            // Set through setOperationThrowable; when none has been given, run treats the update
            // as successful.
            private Throwable throwable;

            @Override
            public void setOperationThrowable(Throwable throwable) {
                this.throwable = throwable;
            }

            @Override
            public void run() {
                boolean catchUpsUpdateWasUnsuccessful = throwable != null;
                if (appTordanorDBUploadable != null) {
                    // The app's uploaded flag is the opposite of the failure flag, so a failed
                    // update marks catch-ups as not uploaded.
                    appTordanorDBUploadable.setCatchUpsUploaded(!catchUpsUpdateWasUnsuccessful);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(DBCatchUpUtils.KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL, catchUpsUpdateWasUnsuccessful);
                    // Receivers get the failure flag under KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL
                    // in the bundle.
                    appTordanorDBUploadable.sendBroadcast("com.tordanor.android.db.DateUploadFromDBReceiver",
                            DBCatchUpUtils.DB_CATCHUPS_UPLOAD_ACTION, bundle);
                }
                Log.d("CatchUpChannelsInteract", "catch-ups table updated, unsuccessful = " + catchUpsUpdateWasUnsuccessful);
            }
        };
        DBPendingRequestEngine.getInstance().putRequestForChangeDB(onSendBroadCastRunnable, updateCatchUpsCallable,
                DBCatchUpUtils.DB_UPDATE_CATCH_UPS_CHANNELS_RUNNABLE_IDENTIFICATION);
    }

    /**
     * Both callbacks fire when there is both a throwable and a response, and neither fires when
     * both are null.
     */
    private void onFailure(@Nullable Throwable throwable, @Nullable Response response) {
        if (throwable != null) {
            onLoadFinished.onError(throwable);
        }
        if (response != null) {
            onLoadFinished.onUnsuccessful(response);
        }
    }
}
