package com.tordanor.android.core.utils;

/**
 * Units of the weather service (openweathermap's {@code units} parameter).
 */
public enum WeatherUnit {
    METRIC("metric");

    private final String unitValue;

    WeatherUnit(String unitValue) {
        this.unitValue = unitValue;
    }

    public String getUnitValue() {
        return unitValue;
    }
}
