/*
 * Channel sync fetches only the channel ids first and tries a quick sync from them. Only when that
 * does not complete, or the id request fails, is the full channel list fetched and written to the
 * table through the DB request queue. Vod sync fetches the vod ids and queues the removal of vods
 * that are no longer listed. Each queued write is paired with a BroadcastSendRunnable, and all
 * outcomes are reported to the listener given at construction.
 */
package com.tordanor.android.core.mvp.synchronization;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.db.vods.DBVodUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

import retrofit2.Response;

/**
 * Synchronizes the channels and the vods tables of the data base with the server.
 */
public class DBInteractorImpl implements DBInteractor {
    private static final String DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION = "DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION";
    private static final String DB_UPDATE_VODS_RUNNABLE_IDENTIFICATION = "DB_UPDATE_VODS_RUNNABLE_IDENTIFICATION";

    /**
     * Used inside the callbacks for database work and broadcasts, while the app passed to
     * getChannels and getVods is used for the network requests.
     */
    private final AppTordanor appTordanor;
    private final OnLoadFinished onLoadFinished;

    public DBInteractorImpl(@NonNull AppTordanor appTordanor, @NonNull OnLoadFinished onLoadFinished) {
        this.appTordanor = appTordanor;
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void getChannels(final AppTordanor app) {
        RequestEngine.getInstance(app).getTVChannelListIds(new RetrofitMigrationCallback<List<BaseEntity>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(List<BaseEntity> channelIds, Response response) {
                // The quick sync also gets whether channels were uploaded before; when it reports
                // completion, the full list is not fetched.
                boolean channelsSyncWasCompleted = DBChannelUtils.tryQuickSynchronization(app, channelIds, appTordanor.isChannelsUploaded());
                if (channelsSyncWasCompleted) {
                    onLoadFinished.onChannelsLoaded();
                } else {
                    // Falls back to the full list, requested with 0L and the TV statistics type,
                    // and its answer goes to channelsCallback.
                    RequestEngine.getInstance(app).getTVChannelList(0L, MediaStatisticsType.TV, channelsCallback);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // A failed id request is not reported; the full list is fetched instead, and only
                // that request's failure reaches the listener.
                RequestEngine.getInstance(app).getTVChannelList(0L, MediaStatisticsType.TV, channelsCallback);
            }
        });
    }

    /**
     * Kept as a field so that both fallback paths in getChannels share one callback.
     */
    private final RetrofitMigrationCallback<List<TVChannel>> channelsCallback = new RetrofitMigrationCallback<List<TVChannel>>() {
        @Override
        @Nullable
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(List<TVChannel> channels, Response response) {
            // Channel numbers are fixed only for a non-empty list; an empty list is written as it
            // is.
            final List<TVChannel> fixedChannels = channels.isEmpty() ? channels : UtilsCore.fixFirstLastChannelNumbers(channels);
            DBPendingRequestEngine.BroadcastSendRunnable onSendBroadCastRunnable = new DBPendingRequestEngine.BroadcastSendRunnable() {
                // Holds the throwable given through setOperationThrowable, and stays null when
                // none was given.
                private Throwable throwable;

                @Override
                public void setOperationThrowable(Throwable throwable) {
                    this.throwable = throwable;
                }

                @Override
                public void run() {
                    // A stored throwable marks the update as failed, and the uploaded flag is then
                    // left as it was.
                    boolean channelUpdateWasUnsuccessful = throwable != null;
                    if (!channelUpdateWasUnsuccessful) {
                        appTordanor.setChannelUploaded(true);
                    }
                    Bundle bundle = new Bundle();
                    // Receivers read the failure flag under this key, and onChannelsLoaded is
                    // called whether the update failed or not.
                    bundle.putBoolean("KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL", channelUpdateWasUnsuccessful);
                    appTordanor.sendBroadcast("com.tordanor.android.db.DateUploadFromDBReceiver",
                            "DB_CHANNELS_UPLOAD_ACTION", bundle);
                    onLoadFinished.onChannelsLoaded();
                }
            };
            DBPendingRequestEngine.getInstance().putRequestForChangeDB(onSendBroadCastRunnable, new DBPendingRequestEngine.Invoke<Void>() {
                @Override
                public Void runQuery() {
                    // Writes the fixed list, captured as final so the inner class can use it.
                    DBChannelUtils.updateChannelsTable(appTordanor, fixedChannels);
                    return null;
                }
            }, DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            // Error reporting goes through onFailure, which the vod path shares.
            onFailure(throwable, response);
        }
    };

    @Override
    public void getVods(AppTordanor app) {
        // Unlike channels, vods have no full-list fallback; the ids are used only to remove the
        // vods missing from them.
        RequestEngine.getInstance(app).getVodIds(new RetrofitMigrationCallback<List<BaseEntity>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(final List<BaseEntity> vodIds, Response response) {
                DBPendingRequestEngine.BroadcastSendRunnable onVodsUpdated = new DBPendingRequestEngine.BroadcastSendRunnable() {
                    @Override
                    public void setOperationThrowable(Throwable throwable) {
                        // A failure is only logged, and run() does not check it before calling
                        // onVodsLoaded.
                        if (throwable != null) {
                            Log.e("DBInteractorImpl", "vods table update failed", throwable);
                        }
                    }

                    @Override
                    public void run() {
                        onLoadFinished.onVodsLoaded();
                    }
                };
                DBPendingRequestEngine.getInstance().putRequestForChangeDB(onVodsUpdated, new DBPendingRequestEngine.Invoke<Void>() {
                    @Override
                    public Void runQuery() {
                        DBVodUtils.removeAbsentsVodsFromDB(appTordanor, vodIds);
                        return null;
                    }
                }, DB_UPDATE_VODS_RUNNABLE_IDENTIFICATION);
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                onFailure(throwable, response);
            }
        });
    }

    /**
     * A failure carrying both a throwable and a response produces two listener calls, and one with
     * both null produces none.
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
