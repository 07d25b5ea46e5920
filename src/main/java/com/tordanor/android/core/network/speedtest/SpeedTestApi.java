package com.tordanor.android.core.network.speedtest;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Files of the server the speed meter downloads: a tiny one for the latency, then a big text for the speed.
 */
public interface SpeedTestApi {

    @GET("speedtest/latency.txt")
    Call<ResponseBody> getLatency();

    @GET("speedtest/random.txt")
    Call<ResponseBody> getTextForSpeed();
}
