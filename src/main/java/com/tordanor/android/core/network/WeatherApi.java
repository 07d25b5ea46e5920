/*
 * Retrofit declaration of a GET on the weather path that sends latitude, longitude and units as
 * query parameters and asks for a JSON answer.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.Weather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * openweathermap's current weather (base url RequestEngine.WEATHER_SERVER_URL, data/2.5/).
 */
public interface WeatherApi {

    @GET("weather")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<Weather> getWeather(@Query("lat") String latitude, @Query("lon") String longitude, @Query("units") String units);
}
