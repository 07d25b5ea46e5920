/*
 * Keeps a live channel's time shift as a count of 30-second steps back from now and turns it into
 * a target time in epoch seconds or a negative sentinel. The programme bounds from
 * setRewindPeriodBounds clamp that target, and shifts older than 24 hours switch to catch-up. Once
 * a rewind stream loads, onUrlRewindLoadFinished derives a clock correction, splits the continue
 * URL into a base URL and an id, and pings that URL every 20 seconds on a single scheduler thread
 * until a failure, a 404 or a reset. onSelectChannelRealTime returns to live, and
 * realizeRewindScheduler shuts the scheduler down for good.
 */
package com.tordanor.android.core.media.reqmvp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.TordanorRewindVideoException;
import com.tordanor.android.core.qatools.QAUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * implement rewind functional contain play time shifting calculation, current program
 * calculation and determine max rewinded time.
 */
public class RewindEngine {
    /**
     * Negative sentinels returned instead of epoch seconds; -1 from onContinueRewindStream has the
     * same value as ONLINE_MODE.
     */
    static final int CATCH_UP_MODE = -2;
    static final int NEXT_PROGRAMME = -3;
    public static final int ONLINE_MODE = -1;
    public static final int REWIND_STEP_MLS = 30 * 1000;
    private static final int REWIND_BOUND_IS_ABSENT = -1;
    /**
     * 24 h = 86,400,000 ms; the starting rewind length and the catch-up cutoff.
     */
    private static final int MAX_REWIND_DELAY_MLS = 24 * 3600 * 1000;

    /**
     * One Retrofit API per base URL, built on first use and reused afterwards.
     */
    private final Map<String, RewindApi> pullApis = new HashMap<>();
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private long maxRewindingLength = MAX_REWIND_DELAY_MLS;
    /**
     * Steps back from now; 0 means live.
     */
    private int countRewindCurrentChannel;
    private String currentLiveRewindId;
    private long end = REWIND_BOUND_IS_ABSENT;
    private long start = REWIND_BOUND_IS_ABSENT;
    /**
     * Wall-clock ms at pause; 0 means not paused.
     */
    private long pausedTime;

    @Nullable
    private RewindApi currentApi;
    @Nullable
    private ScheduledFuture<?> sendContinueScheduledFuture;
    @Nullable
    private MediaObject currentMediaObject;

    /**
     * Server real time subtracted from the locally computed target, in ms; 0 when none is known.
     */
    private long realTimeCorrectionOffset;

    private Callback<ResponseBody> sendContinueCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Log.d("SetVidPres", "send rewind continue mess " + call.request().url() + response.code());
            // Only a 404 ends the pings; other status codes keep the schedule running.
            if (response.code() == 404) {
                stopContinueSending();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, @Nullable Throwable t) {
            stopContinueSending();
            Log.d("SetVidPres", "send rewind continue mess Failure " + call.request().url());
        }
    };

    private Runnable sendContinueUrlRunnable = new Runnable() {
        public void run() {
            // cancel(true) interrupts this thread, so the check stops a run that was cancelled
            // mid-flight.
            if (currentApi == null || Thread.currentThread().isInterrupted()) {
                return;
            }
            Call<ResponseBody> call = currentApi.sendContinueMessage(currentLiveRewindId);
            call.enqueue(sendContinueCallback);
        }
    };

    MediaObject getCurrentMediaObject() {
        return currentMediaObject;
    }

    public void pause() {
        pausedTime = System.currentTimeMillis();
    }

    long getMaxRewindingLength() {
        return maxRewindingLength;
    }

    void setRewindPeriodBounds(long start, long end) {
        // The rewind length becomes the programme span, e.g. start 1,000,000 and end 4,600,000
        // give 3,600,000 ms.
        maxRewindingLength = end - start;
        this.end = end;
        this.start = start;
    }

    long startRewindPlay() {
        long needTime = 0l;
        // Resuming after a pause: needTime is the position the stream had at pause, and the new
        // count is the whole steps since then; e.g. count 0, offset 0, resumed 95 s later gives
        // 95000 / 30000 = 3 steps.
        if (pausedTime > 0) {
            needTime = pausedTime - countRewindCurrentChannel * RewindEngine.REWIND_STEP_MLS - realTimeCorrectionOffset;
            pausedTime = 0;
        }

        countRewindCurrentChannel = (int) ((System.currentTimeMillis() - needTime) / REWIND_STEP_MLS);
        return onContinueRewindStream();
    }

    long onFastForwardStream() {
        countRewindCurrentChannel--;
        return onContinueRewindStream();
    }

    /**
     * Returns -1 and resets to live if either bound is missing or the count is 0 or less.
     * Otherwise the target is now minus count × 30 s, and it becomes CATCH_UP_MODE when older than
     * 24 h, the programme start (with the count resynced) when at or before it, NEXT_PROGRAMME
     * when past the end, or else the target seconds.
     */
    long onContinueRewindStream() {
        long neededTime = -1;
        if (end == REWIND_BOUND_IS_ABSENT || start == REWIND_BOUND_IS_ABSENT) {
            countRewindCurrentChannel = 0;
            realTimeCorrectionOffset = 0;
        } else if (countRewindCurrentChannel <= 0) {
            countRewindCurrentChannel = 0;
            realTimeCorrectionOffset = 0;
        } else {
            neededTime = calculateNeededRewindedTimeInSEC();
            final long finalBound = (System.currentTimeMillis() - MAX_REWIND_DELAY_MLS) / 1000;
            if (neededTime < finalBound) {
                neededTime = CATCH_UP_MODE;
            } else {
                if (isProgrammeTimeStarted()) {
                    // Resyncs the count to the steps elapsed since the start; e.g. a start 10 min
                    // ago gives 600000 / 30000 = 20.
                    countRewindCurrentChannel = (int) (System.currentTimeMillis() - start) / RewindEngine.REWIND_STEP_MLS;
                    neededTime = start / 1000;
                } else if (isProgrammeTimeFinished()) {
                    neededTime = NEXT_PROGRAMME;
                }
            }
        }

        return neededTime;
    }

    boolean isProgrammeTimeFinished() {
        long neededTime = calculateNeededRewindedTimeInSEC();

        return neededTime > end / 1000;
    }

    boolean isProgrammeTimeStarted() {
        long neededTime = calculateNeededRewindedTimeInSEC();
        // The slack is the remainder of the elapsed time modulo 30 s. With 75 s since the start,
        // the reachable targets are start+75, +45, +15 and −15, and the +15 one falls within the
        // 15 s slack, so it counts as started and snaps to the start.
        return neededTime <= start / 1000 + (System.currentTimeMillis() - start) % RewindEngine.REWIND_STEP_MLS / 1000;
    }

    long onRewindStream() {
        countRewindCurrentChannel++;
        return onContinueRewindStream();
    }

    int getCountRewindCurrentChannel() {
        return countRewindCurrentChannel;
    }

    void setCountRewindCurrentChannel(int countRewindCurrentChannel) {
        this.countRewindCurrentChannel = countRewindCurrentChannel;
    }

    void onUrlRewindLoadFinished(String channelUrl, String continueUrl, long realTime) {
        stopContinueSending();

        // realTime is in seconds. With count 2, now 1,000,060,000 ms and realTime 999,990 s, the
        // offset is 1,000,000,000 − 999,990,000 = 10,000 ms.
        realTimeCorrectionOffset = realTime != 0 ? System.currentTimeMillis() - countRewindCurrentChannel * RewindEngine.REWIND_STEP_MLS - realTime * 1000 : 0;

        // The offset is updated before this check, so it applies even when pinging does not start.
        if (continueUrl == null) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorRewindVideoException("continue url is null ", channelUrl));
            return;
        }

        String divider = "/";
        String[] continueUrlParts = TextUtils.split(continueUrl, divider);
        if (continueUrlParts.length < 2) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorRewindVideoException("continue url is wrong " + continueUrl, channelUrl));
            return;
        }

        currentLiveRewindId = continueUrlParts[continueUrlParts.length - 1];
        String baseUrl = getBaseUrl(divider, continueUrlParts);
        currentApi = getApi(baseUrl);
        startContinueSending();
    }

    void onSelectChannelRealTime(MediaObject currentMediaObject) {
        this.currentMediaObject = currentMediaObject;
        stopContinueSending();
        currentApi = null;
        countRewindCurrentChannel = 0;
        currentLiveRewindId = null;
        realTimeCorrectionOffset = 0;
    }

    boolean isRewindPossible() {
        return currentMediaObject != null && currentMediaObject.isLiveRewind();
    }

    long getEndProgrammePlayingOffset() {
        // Ms from the current target to the programme end plus the correction; e.g. an end 300 s
        // ahead with a 10 s offset gives 310,000; 0 without an end bound.
        return end == REWIND_BOUND_IS_ABSENT ? 0 : end - calculateNeededRewindedTimeInMils() + realTimeCorrectionOffset;
    }

    private long calculateNeededRewindedTimeInSEC() {
        return calculateNeededRewindedTimeInMils() / 1000;
    }

    long calculateNeededRewindedTimeInMils() {
        return System.currentTimeMillis() - countRewindCurrentChannel * REWIND_STEP_MLS;
    }

    @NonNull
    private String getBaseUrl(String divider, String[] continueUrlParts) {
        String baseUrl;
        if (continueUrlParts.length == 2) {
            baseUrl = continueUrlParts[0];
        } else {
            baseUrl = TextUtils.join(divider, Arrays.copyOf(continueUrlParts, continueUrlParts.length - 1));
        }
        // Retrofit requires a base URL that ends in "/".
        baseUrl += "/";
        return baseUrl;
    }

    private void startContinueSending() {
        // The first ping fires at once, then every 20 s; any previous future was cancelled at the
        // start of onUrlRewindLoadFinished.
        sendContinueScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(sendContinueUrlRunnable, 0, 20, TimeUnit.SECONDS);
    }

    void stopContinueSending() {
        if (sendContinueScheduledFuture != null) {
            sendContinueScheduledFuture.cancel(true);
        }
    }

    void realizeRewindScheduler() {
        stopContinueSending();
        // After shutdown the executor rejects new schedules, so pinging cannot restart on this
        // engine.
        scheduledExecutorService.shutdown();
    }

    private RewindApi getApi(String baseUrl) {
        if (!pullApis.containsKey(baseUrl)) {
            pullApis.put(baseUrl, createRetrofit(baseUrl).create(RewindApi.class));
        }
        return pullApis.get(baseUrl);
    }

    private Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
    }

    public interface RewindApi {
        /**
         * A GET on base URL + id; callers only check the response code.
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @GET("{liveRewindId}")
        Call<ResponseBody> sendContinueMessage(@Path("liveRewindId") String param);
    }
}
