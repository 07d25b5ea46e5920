/*
 * Builds the weather call from coordinates and the unit's query value, then hands it with the
 * callback to RequestEngine.asyncRequest.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.utils.WeatherUnit;

import retrofit2.Call;

class WeatherReq {

    static void weather(WeatherApi weatherApi, String latitude, String longitude, WeatherUnit weatherUnit,
                        RetrofitMigrationCallback<Weather> callback) {
        Call<Weather> call = weatherApi.getWeather(latitude, longitude, weatherUnit.getUnitValue());
        RequestEngine.asyncRequest(call, callback);
    }
}
