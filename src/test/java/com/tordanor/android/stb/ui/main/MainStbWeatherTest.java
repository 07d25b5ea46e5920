package com.tordanor.android.stb.ui.main;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * S6: the main menu's top bar shows the current weather of the account's place (anna: Berlin, found by the box's geocoder)
 * from the weather service (the server replacement's data/2.5/weather: Berlin 6.5 °C, broken clouds).
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = MainStbWeatherTest.BoxGeocoder.class)
public class MainStbWeatherTest {

    @Test
    public void theWeatherOfTheAccountsPlaceShows() throws Exception {
        MainStbActivity main = StbRemote.startMainMenu("stb-s6-weather").get();
        View weather = main.findViewById(R.id.main_weather);
        Screens.waitUntil("the weather", () -> weather.getVisibility() == View.VISIBLE);
        // The server's 6.5 °C shows as "7°", so the half is rounded up, not cut off.
        assertEquals("7°", Screens.text(main, R.id.main_weather_temperature));
        assertEquals("broken clouds", Screens.text(main, R.id.main_weather_description));
    }

    /**
     * The box's geocoding service (Android's part: Robolectric answers only the listener form of the geocoder), which
     * knows the places of the server's accounts.
     */
    @Implements(Geocoder.class)
    public static class BoxGeocoder {

        @Implementation
        protected static boolean isPresent() {
            // The geocoder reports itself as present, so the app uses it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Only a name starting with "Berlin," is found. Any other name gives an empty list,
            // meaning no place.
            if (locationName.startsWith("Berlin,")) {
                Address berlin = new Address(Locale.GERMANY);
                berlin.setLocality("Berlin");
                berlin.setLatitude(52.52);
                berlin.setLongitude(13.405);
                found.add(berlin);
            }
            return found;
        }
    }
}
