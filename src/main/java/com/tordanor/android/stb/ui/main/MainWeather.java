/*
 * Shows the current temperature and a short description for the account's location. The platform
 * Geocoder turns the location text into coordinates on a background thread, and the result is
 * posted back to the view's thread. The coordinates then go to a metric weather request whose
 * answer fills two text views. The view starts hidden and becomes visible only after a usable
 * answer, while a failed request or an empty answer hides it. Each setAppTordanor call starts the
 * whole chain again.
 */
package com.tordanor.android.stb.ui.main;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.WeatherUnit;
import com.tordanor.android.stb.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * The current weather of the box's place in the main menu's top bar (RequestEngine's weather service).
 * The place is the account's location found by the geocoder; without a place (or weather) the view stays hidden.
 */
public class MainWeather extends LinearLayout {

    /**
     * Needed by requestWeather. It stays null until setAppTordanor is called, and a weather
     * request without it is skipped.
     */
    @Nullable
    private AppTordanor appTordanor;
    private TextView temperatureView;
    private TextView descriptionView;

    public MainWeather(Context context) {
        super(context);
        initComponent(context);
    }

    public MainWeather(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainWeather(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.stb_main_weather, this);
        temperatureView = findViewById(R.id.main_weather_temperature);
        descriptionView = findViewById(R.id.main_weather_description);
        // Hidden until showWeather has data, so a missing location, geocoder or answer never shows
        // empty fields.
        setVisibility(GONE);
    }

    public void setAppTordanor(AppTordanor appTordanor) {
        this.appTordanor = appTordanor;
        findAccountPlace();
    }

    /**
     * The account's location ("city,region,country") to coordinates, off the main thread.
     */
    private void findAccountPlace() {
        UserData userData = UtilsCore.getUserData(getContext());
        final String place = userData != null ? userData.getLocation() : null;
        // Nothing is looked up when the account has no location or the device has no geocoder
        // backend, and the view then stays hidden.
        if (TextUtils.isEmpty(place) || !Geocoder.isPresent()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext().getApplicationContext(), Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking lookup, hence the separate thread, and only the best
                    // match is asked for.
                    List<Address> addresses = geocoder.getFromLocationName(place, 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                        final Address address = addresses.get(0);
                        // View.post moves the result onto the UI thread, where requestWeather and
                        // later the text views are touched.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                requestWeather(address.getLatitude(), address.getLongitude());
                            }
                        });
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Log.d("MainWeather", "geocoder: " + e.getMessage());
                }
            }
        }, "main-weather-geocoder").start();
    }

    private void requestWeather(double latitude, double longitude) {
        if (appTordanor == null) {
            return;
        }
        // Coordinates are passed as decimal strings, for example 52.52 and 13.405.
        RequestEngine.getInstance(appTordanor).getWeather(String.valueOf(latitude), String.valueOf(longitude), WeatherUnit.METRIC,
                new RetrofitMigrationCallback<Weather>() {
                    @Override
                    public void success(Weather weather, Response response) {
                        showWeather(weather);
                    }

                    @Override
                    public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                        Log.d("MainWeather", "weather failure " + (throwable != null ? throwable.getMessage() : response));
                        // A failed request hides the view even if an earlier answer was shown.
                        setVisibility(GONE);
                    }
                });
    }

    private void showWeather(@Nullable Weather weather) {
        if (weather == null || weather.getMain() == null) {
            setVisibility(GONE);
            return;
        }
        // The temperature is rounded to a whole number for the format string: 21.6 becomes 22 and
        // -0.4 becomes 0.
        temperatureView.setText(getContext().getString(R.string.stb_weather_temperature, Math.round(weather.getMain().getTemp())));
        String description = null;
        // Only the first condition's description is shown. An absent list or description leaves
        // the field empty.
        if (weather.getWeather() != null && !weather.getWeather().isEmpty()) {
            description = weather.getWeather().get(0).getDescription();
        }
        descriptionView.setText(description != null ? description : "");
        setVisibility(VISIBLE);
    }
}
