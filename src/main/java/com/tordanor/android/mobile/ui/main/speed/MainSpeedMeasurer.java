/*
 * Estimates download speed in megabits per second through two chained requests. A latency request
 * is timed first, and only on its success is a text download started and timed. The timestamps
 * flow from measureSpeed through latencyTimeCallback into speedTimeCallback, which subtracts the
 * latency from the download time and reports the result to the listener. The isMeasuring flag
 * blocks overlapping runs; it is cleared by a latency failure and by either outcome of the
 * download.
 */
package com.tordanor.android.mobile.ui.main.speed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

class MainSpeedMeasurer {
    /**
     * Set when a run starts and cleared only in the callbacks, so a request that never calls back
     * leaves measureSpeed ignoring every later call.
     */
    private boolean isMeasuring;
    private SpeedResultListener resultListener;
    /**
     * Timestamps in milliseconds, written by measureSpeed and the latency callback and then read
     * by the download callback.
     */
    private long endLatencyTime;
    private long startTextTime;
    private long startLatencyTime;
    private AppTordanor app;

    MainSpeedMeasurer(AppTordanor app, @NonNull SpeedResultListener speedResultListener) {
        this.resultListener = speedResultListener;
        this.app = app;
    }

    /**
     * Calls made while a run is in progress are ignored rather than queued.
     */
    void measureSpeed() {
        if (!isMeasuring) {
            startLatencyTime = System.currentTimeMillis();
            isMeasuring = true;
            RequestEngine.getInstance(app).getLatency(latencyTimeCallback);
            Log.d("SPEED", "get Latency");
        }
    }

    interface SpeedResultListener {
        public void speedResult(float speed);
    }

    private RetrofitMigrationCallback<ResponseBody> speedTimeCallback = new RetrofitMigrationCallback<ResponseBody>() {

        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(ResponseBody responseBody, final Response response) {
            final long endTextTime;
            endTextTime = System.currentTimeMillis();
            // The round trip of the latency request, used as the per-request overhead that is
            // subtracted from the download time.
            final long latencyTime = (endLatencyTime - startLatencyTime);
            String content = null;
            if (responseBody != null) {
                try {
                    content = responseBody.string();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    responseBody.close();
                }
            }

            Log.d("SPEED", "endLatencyTime " + endLatencyTime + " startLatencyTime " + startLatencyTime);

            if (content == null) {
                System.err.print("Speed test content==null");
            } else {
                // Worked example: 2,000,000 characters read in 2100 ms after a 100 ms latency give
                // a time of 2000 ms and a size of 16 megabits, so the speed is 16 / 2000 * 1000 =
                // 8.0. Each character counts as one byte.
                final long time = (endTextTime - startTextTime - latencyTime);
                float size = (float) content.length() / 1000000 * 8;

                // A time of zero or below would divide by zero or flip the sign, so it is clamped
                // to 1 ms.
                float speed = size / (float) Math.max(time, 1) * 1000;

                Log.d("SPEED", "speed " + speed + " content.length() " + content.length() + " time " + time + " latencyTime " + latencyTime);

                resultListener.speedResult(speed);

            }
            // Reached whether or not the content was read, so a failed read still frees the
            // measurer for another run.
            isMeasuring = false;

        }

        @Override
        public void failure(@Nullable Throwable throwable, final Response error) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (error != null) {
                ResponseBody errorBody = error.errorBody();
                if (errorBody != null) {
                    try {
                        System.err.print(errorBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        errorBody.close();
                    }
                }
            }
            isMeasuring = false;
        }
    };

    private RetrofitMigrationCallback<ResponseBody> latencyTimeCallback = new RetrofitMigrationCallback<ResponseBody>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(ResponseBody responseBody, final Response response) {
            Log.d("SPEED", "get Latency success");
            endLatencyTime = System.currentTimeMillis();
            // Both stamps are taken before the latency body is drained, so the draining time falls
            // into the download interval.
            startTextTime = System.currentTimeMillis();
            if (responseBody != null) {
                try {
                    responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    responseBody.close();
                }
            }

            // The download request is issued only from here, which keeps the two timings in
            // sequence.
            RequestEngine.getInstance(app).getTextForSpeed(speedTimeCallback);
        }

        @Override
        public void failure(@Nullable Throwable throwable, final Response error) {
            Log.d("SPEED", "get Latency failure");
            if (throwable != null) {
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(throwable);
                throwable.printStackTrace();
                Log.d("SPEED", "get Latency failure" + throwable);
            }
            if (error != null) {
                System.err.print(error.message() + error.code());
            }
            // The chain stops here without the download step, so the listener gets no result for
            // this run.
            isMeasuring = false;
        }
    };

}
