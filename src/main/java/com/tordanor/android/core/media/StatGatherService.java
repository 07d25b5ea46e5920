/*
 * Times how long each media is watched and posts the spans to the server. Players bind, get the
 * StatisticGatherable from the binder and report events: onGetUrl names the coming media,
 * onMediaPlayUrl makes it current and starts timing, and pause, stop or end close the span. A
 * closed span becomes a Stat kept in a pending list, and that list is sent at once. Unbinding
 * closes any span still open.
 */
package com.tordanor.android.core.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Bound service the players report to: it measures how long each media is watched and sends it with POST api/v2/stats.
 */
public class StatGatherService extends Service {
    private static final String TAG = "StatGatherService";

    /**
     * One gatherer per service instance, so every bound client reports into the same timing state.
     */
    private final StatGatherBinder binder = new StatGatherBinder();
    private final StatisticGather statisticGather = new StatisticGather();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closes the running span so the time until unbinding is counted.
        statisticGather.onMediaStop();
        return super.onUnbind(intent);
    }

    public class StatGatherBinder extends Binder {
        public StatisticGatherable getStatisticGather() {
            return statisticGather;
        }
    }

    /**
     * Holds a requested media (from onGetUrl) apart from the current one (from onMediaPlayUrl), so
     * a url can be fetched for the next media while the previous one's time is still attributed
     * correctly.
     */
    private class StatisticGather implements StatisticGatherable {
        private final List<Stat> notSentStats = new ArrayList<>();
        @Nullable
        private Long requestedMediaId;
        @Nullable
        private MediaStatisticsType requestedMediaType;
        @Nullable
        private Long currentMediaId;
        @Nullable
        private MediaStatisticsType currentMediaType;
        /**
         * Start of the open span in epoch milliseconds, or -1 when nothing is being timed.
         */
        private long watchStartMillis = -1;

        @Override
        public void onGetUrl(long mediaId, MediaStatisticsType mediaStatisticsType) {
            requestedMediaId = mediaId;
            requestedMediaType = mediaStatisticsType;
        }

        @Override
        public void onMediaPlayUrl() {
            // The previous media's span is closed before the ids change, so its time is charged to
            // the old id.
            finishWatching();
            // With no onGetUrl yet, the current media stays as it was; the requested id is not
            // cleared, so a later play without a new onGetUrl reuses it.
            if (requestedMediaId != null) {
                currentMediaId = requestedMediaId;
                currentMediaType = requestedMediaType;
            }
            startWatching();
        }

        @Override
        public void onMediaStart() {
            // Only starts when no span is open, so a repeated start does not reset the timer and
            // drop the time already counted.
            if (watchStartMillis < 0) {
                startWatching();
            }
        }

        @Override
        public void onMediaPause() {
            finishWatching();
        }

        @Override
        public void onMediaStop() {
            finishWatching();
        }

        @Override
        public void onEnded() {
            finishWatching();
        }

        @Nullable
        @Override
        public Long getCurrentMediaId() {
            return currentMediaId;
        }

        private void startWatching() {
            // With no current media the timer stays at -1, so nothing is recorded.
            watchStartMillis = currentMediaId != null ? DateFormatUtils.getCurrentTimeMillis() : -1;
        }

        private void finishWatching() {
            if (watchStartMillis < 0 || currentMediaId == null) {
                return;
            }
            // Both ends are cut down to whole seconds; for example a start at 10,500 ms and an end
            // at 15,200 ms give the span 10..15.
            long start = TimeUnit.MILLISECONDS.toSeconds(watchStartMillis);
            long end = TimeUnit.MILLISECONDS.toSeconds(DateFormatUtils.getCurrentTimeMillis());
            // Reset before the check, so even a span that is too short is closed and not counted
            // twice.
            watchStartMillis = -1;
            // A span inside one second, such as 10,100 to 10,900 ms (both 10), is dropped.
            if (end > start) {
                notSentStats.add(new Stat(currentMediaId, currentMediaType, start, end));
                sendStats();
            }
        }

        private void sendStats() {
            if (!(getApplication() instanceof AppTordanor) || notSentStats.isEmpty()) {
                return;
            }
            // The pending list is copied and emptied first, so stats added while the request runs
            // go into the next batch.
            final List<Stat> stats = new ArrayList<>(notSentStats);
            notSentStats.clear();
            RequestEngine.getInstance((AppTordanor) getApplication()).sendStatistic(stats, new RetrofitMigrationCallback<Void>() {
                @Nullable
                @Override
                public OnResponseListener getOnResponseListener() {
                    return null;
                }

                @Override
                public void success(Void result, Response response) {
                    Log.d(TAG, "statistics sent " + stats.size());
                }

                @Override
                public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                    Log.e(TAG, "statistics were not sent " + throwable + " " + response);
                    // Failed stats go back to the front of the list, ahead of newer ones, so the
                    // next send retries them.
                    notSentStats.addAll(0, stats);
                }
            }, UUID.randomUUID().toString());
        }
    }
}
