/*
 * Loads TV categories and channel lists through RequestEngine and reports each outcome to one
 * OnLoadFinished listener, with optional storage in a local database. Without the database flag, a
 * category's channel list goes straight to asyncChannelsMapCallBack, which reports either the
 * channels or an empty response. With the flag, loadMediaObjects sends two requests. The first
 * fetches channel ids and tries a quick database sync; if that sync fails, it fetches the list for
 * category 0 into the same callback, which queues a table update. The second reports the
 * category's channel ids as a pair. Database writes pass through DBPendingRequestEngine.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.AppTordanorDBUploadable;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class TVInteractorImpl implements TVInteractor {
    private OnLoadFinished onLoadFinished;
    private boolean withDB;

    /**
     * When appTordanorDBUploadable is given, it must also be an AppTordanor, because the database
     * calls cast it to that type. If withDB is true and this argument is null, channel results are
     * neither written nor reported.
     */
    public TVInteractorImpl(@NonNull OnLoadFinished onLoadFinished, boolean withDB, @Nullable AppTordanorDBUploadable appTordanorDBUploadable) {
        this.appTordanorDBUploadable = appTordanorDBUploadable;
        this.onLoadFinished = onLoadFinished;
        this.withDB = withDB;
    }

    /**
     * Network-only mode: with no database, addInWatchedList does nothing and getChannels returns
     * null.
     */
    public TVInteractorImpl(@NonNull OnLoadFinished onLoadFinished) {
        this.appTordanorDBUploadable = null;
        this.onLoadFinished = onLoadFinished;
        this.withDB = false;
    }

    private static final long NEXT_PROGRAMMES_EPG_REQUEST_RANGE = 24 * 60 * 60 * 1000L;   //one day
    private static final String DB_ADD_WATCHED_CHANNELS_RUNNABLE_IDENTIFICATION = "DB_ADD_WATCHED_CHANNELS_RUNNABLE_IDENTIFICATION";
    private static final String DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION = "DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION";
    @Nullable
    private final AppTordanorDBUploadable appTordanorDBUploadable;

    @Override
    public void loadCategories(AppTordanor app) {
        RequestEngine.getInstance(app).getTVCategories(onTVCategoriesCallBack);
    }

    @Override
    public void loadMediaObjects(final AppTordanor app, final long categoryId) {
        if (withDB) {
            // Both requests are sent from here. The listener receives the category's channel ids
            // and the sync outcome through separate callbacks.
            synchronizeDBaseWithServer(app, asyncChannelsMapCallBack);
            loadChannelsIdForCategory(app, categoryId);
        } else {
            RequestEngine.getInstance(app).getTVChannelList(categoryId, MediaStatisticsType.TV, asyncChannelsMapCallBack);
        }
        Log.d("TVInteractorImpl", "loadMediaObjects categoryId = " + categoryId);
    }

    private void loadChannelsIdForCategory(AppTordanor app, final long categoryId) {
        Log.d("TVInteractorImpl", "loadChannelsIdForCategory categoryId = " + categoryId);
        // Uses its own callback instead of asyncChannelsMapCallBack, so this result is reported
        // only as ids and is never written to the database.
        RequestEngine.getInstance(app).getTVChannelList(categoryId, MediaStatisticsType.TV, new RetrofitMigrationCallback<List<TVChannel>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(List<TVChannel> responseData, Response response) {
                List<Long> listChannelsId = new ArrayList<>();
                // An empty response still produces a Pair with an empty id list, for example (5,
                // []) for category 5.
                if (!responseData.isEmpty()) {
                    List<TVChannel> listWithFixedNumbers = UtilsCore.fixFirstLastChannelNumbers(responseData);
                    for (TVChannel channel : listWithFixedNumbers) {
                        listChannelsId.add(Long.valueOf(channel.getId()));
                    }
                }
                onLoadFinished.onListChannelIdForCategoryLoaded(new Pair<>(categoryId, listChannelsId));
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response error) {
                if (throwable != null) {
                    throwable.printStackTrace();
                    onLoadFinished.onError(throwable);
                }
                // A throwable and an error response are handled separately, so the listener may
                // receive both onError and onUnsuccessful. The error body is closed in finally,
                // which releases it even when reading it throws.
                if (error != null) {
                    onLoadFinished.onUnsuccessful(error);
                    ResponseBody responseBody = error.errorBody();
                    if (responseBody != null) {
                        try {
                            System.err.print(responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            responseBody.close();
                        }
                    }
                }
            }
        });
    }

    private void synchronizeDBaseWithServer(final AppTordanor app, final RetrofitMigrationCallback<List<TVChannel>> callback) {
        RequestEngine.getInstance(app).getTVChannelListIds(new RetrofitMigrationCallback<List<BaseEntity>>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return onLoadFinished;
            }

            @Override
            public void success(List<BaseEntity> responseData, Response response) {
                // Passes in the server's id list and the app's uploaded flag. A true result means
                // the database already matches, so no full list is fetched and the listener is
                // told the sync is complete.
                boolean channelsSyncWasCompleted = DBChannelUtils.tryQuickSynchronization(
                        app, responseData, app.isChannelsUploaded());
                if (!channelsSyncWasCompleted) {
                    RequestEngine.getInstance(app).getTVChannelList(0L, MediaStatisticsType.TV, callback);
                } else if (onLoadFinished != null) {
                    onLoadFinished.onSynchronizeDataBaseChannels();
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // A failed id request falls back to the full list fetch, so the database update
                // still goes ahead.
                RequestEngine.getInstance(app).getTVChannelList(0L, MediaStatisticsType.TV, callback);
            }
        });
    }

    /**
     * Field initializers run before the constructor body. This callback reads onLoadFinished only
     * when it is invoked, and by then construction is finished.
     */
    private final RetrofitMigrationCallback<List<Category>> onTVCategoriesCallBack = new RetrofitMigrationCallback<List<Category>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(List<Category> categories, Response response) {
            onLoadFinished.onCategoriesLoadFinished(categories);
        }

        @Override
        public void failure(@Nullable Throwable throwable, Response error) {
            if (throwable != null) {
                throwable.printStackTrace();
                onLoadFinished.onError(throwable);
            }
            if (error != null) {
                onLoadFinished.onUnsuccessful(error);
                ResponseBody responseBody = error.errorBody();
                if (responseBody != null) {
                    try {
                        System.err.print(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        responseBody.close();
                    }
                }
            }
            Log.e(RequestEngine.NETWORK_TAG, " vod categories request " + error);
        }
    };


    /**
     * This single callback handles both modes, and withDB decides whether results go to the
     * listener directly or through a database write.
     */
    private final RetrofitMigrationCallback<List<TVChannel>> asyncChannelsMapCallBack = new RetrofitMigrationCallback<List<TVChannel>>() {
        @Override
        @Nullable
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(List<TVChannel> responseData, Response response) {

            // The list goes through fixFirstLastChannelNumbers only when it is not empty. The
            // returned list replaces the one received and is what gets reported or stored.
            if (!responseData.isEmpty())
                responseData = UtilsCore.fixFirstLastChannelNumbers(responseData);

            if (!withDB) {
                if (responseData.isEmpty()) {
                    onLoadFinished.onEmptyResponse();
                } else {
                    onLoadFinished.onMediaObjectsFinished(responseData);
                }
            } else {
                // Copied into a final local because an anonymous class can capture only
                // effectively final variables, and responseData is reassigned above.
                final List<TVChannel> finalResponseData = responseData;
                if (appTordanorDBUploadable != null) {
                    // The database query writes the fetched channels into the channels table and
                    // always returns null.
                    final DBPendingRequestEngine.Invoke<Void> uploadChannelsTableCallable = new DBPendingRequestEngine.Invoke<Void>() {
                        @Override
                        public Void runQuery() {
                            DBChannelUtils.updateChannelsTable((AppTordanor) appTordanorDBUploadable, finalResponseData);
                            Log.d("CatchUpChaInt", "RX  updateCatchU");
                            return null;
                        }
                    };

                    // Keeps any throwable handed to setOperationThrowable. run then broadcasts
                    // DB_CHANNELS_UPLOAD_ACTION and chooses the listener call based only on
                    // whether the channel list was empty.
                    final DBPendingRequestEngine.BroadcastSendRunnable onSendBroadCastRunnable = new DBPendingRequestEngine.BroadcastSendRunnable() {

                        private Throwable throwable;

                        @Override
                        public void setOperationThrowable(Throwable throwable) {
                            this.throwable = throwable;
                        }

                        @Override
                        public void run() {
                            boolean channelUpdateWasUnsuccessful = throwable != null;

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL", channelUpdateWasUnsuccessful);

                            appTordanorDBUploadable.sendBroadcast("com.tordanor.android.db.DateUploadFromDBReceiver",
                                    "DB_CHANNELS_UPLOAD_ACTION", null);

                            if (finalResponseData.isEmpty()) {
                                onLoadFinished.onEmptyResponse();
                            } else {
                                onLoadFinished.onSynchronizeDataBaseChannels();
                            }
                            Log.d("TVInteractorImpl", "onCompleted");
                        }
                    };
                    // Hands the query and the completion runnable to DBPendingRequestEngine under
                    // the channel-update identifier, which differs from the one used for
                    // watched-channel entries.
                    DBPendingRequestEngine.getInstance().putRequestForChangeDB(onSendBroadCastRunnable,
                            uploadChannelsTableCallable, DB_UPDATE_CHANNELS_RUNNABLE_IDENTIFICATION);
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response error) {
            if (throwable != null) {
                throwable.printStackTrace();
                onLoadFinished.onError(throwable);
            }
            if (error != null) {
                onLoadFinished.onUnsuccessful(error);
                ResponseBody responseBody = error.errorBody();
                if (responseBody != null) {
                    try {
                        System.err.print(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        responseBody.close();
                    }
                }
            }
            Log.e(RequestEngine.NETWORK_TAG, " channel list request " + error);
        }
    };

    @Override
    public void addInWatchedList(final TVChannel channel, final Date start, final Date end) {
        // Without the database flag, the watched interval is dropped without any notice.
        if (withDB) {
            final DBPendingRequestEngine.Invoke<Void> backgroundRunnable = new DBPendingRequestEngine.Invoke<Void>() {
                @Override
                public Void runQuery() {
                    if (appTordanorDBUploadable != null) {
                        // Stores the channel together with its start and end dates as one
                        // DBChannelModel.
                        DBChannelUtils.addInWatchedList((AppTordanor) appTordanorDBUploadable, new DBChannelModel(channel, start, end));
                    }
                    return null;
                }
            };
            DBPendingRequestEngine.BroadcastSendRunnable broadcastSendRunnable = new DBPendingRequestEngine.BroadcastSendRunnable() {
                private Throwable throwable;

                @Override
                public void setOperationThrowable(Throwable throwable) {
                    this.throwable = throwable;
                }

                @Override
                public void run() {
                    boolean channelUpdateWasUnsuccessful = throwable != null;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL", channelUpdateWasUnsuccessful);
                    if (appTordanorDBUploadable != null) {
                        appTordanorDBUploadable.sendBroadcast("com.tordanor.android.db.DateUploadFromDBReceiver",
                                "DB_CHANNELS_UPLOAD_ACTION", null);
                    }
                    Log.d("TVInteractorImpl", "addInWatchedList onCompleted");
                }
            };

            // Queued under its own identifier, separate from channel table updates. On completion
            // it only broadcasts and does not call the listener.
            DBPendingRequestEngine.getInstance().putRequestForChangeDB(broadcastSendRunnable,
                    backgroundRunnable, DB_ADD_WATCHED_CHANNELS_RUNNABLE_IDENTIFICATION);
        }
    }

    @Override
    public List<DBChannelModel> getChannels(List<Long> channelListForCurrentCategory) {
        // Reads the stored channels for the given ids directly on the caller's thread, not through
        // DBPendingRequestEngine. Returns null when no database object was supplied.
        return (appTordanorDBUploadable != null) ?
                DBChannelUtils.getChannels((AppTordanor) appTordanorDBUploadable, channelListForCurrentCategory)
                : null;
    }

}
