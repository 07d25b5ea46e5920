/*
 * Holds one subscriber account and its device and theme settings as a mutable bean. Jackson fills
 * it from JSON, and because the class is Serializable, Java serialization can also write it. Every
 * field except expirationTime is a plain String with a matching getter and setter, and no method
 * checks or converts values on the way in. The only derived value is getLocationShort, which trims
 * the comma-separated location text to its leading part, and toString prints every field.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Unknown JSON keys are skipped instead of failing the read, and any field whose key is absent
 * from the JSON stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccount implements Serializable {
    /**
     * Separator between parts of the location text. getLocationShort cuts at its second
     * occurrence. It is public here, unlike the private copy in UserData.
     */
    public static final String LOCATION_FIELDS_DIVIDER = ",";

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    private String startPage;
    private String subscriberName;
    private String accountNumber;
    private String subTheme;
    private String deviceExternalIP;
    private String deviceFirmware;
    private String deviceISP;
    private String deviceIdentifier;
    private String deviceModel;
    private String deviceThemes;
    private String devices;
    private String menuTheme;
    /**
     * Read and written as text in the yyyy-MM-dd'T'HH:mm form, so seconds are not written out. The
     * pattern carries no zone, so Jackson applies its configured default zone, which is UTC unless
     * changed on the mapper.
     */
    @JsonFormat(pattern="yyyy-MM-dd'T'HH:mm", shape = JsonFormat.Shape.STRING)
    private Date expirationTime;
    private String offset;
    private String timezone;
    private String remote;
    private String screensaver;
    private String version;
    private String subscriberPin;
    private String themeVideoType;
    private String customVideoUrl;
    private String location;
    private String packageName;

    public String getSubscriberName() {
        return subscriberName;
    }

    public void setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getDeviceExternalIP() {
        return deviceExternalIP;
    }

    public void setDeviceExternalIP(String deviceExternalIP) {
        this.deviceExternalIP = deviceExternalIP;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public void setDeviceFirmware(String deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    public String getDeviceISP() {
        return deviceISP;
    }

    public void setDeviceISP(String deviceISP) {
        this.deviceISP = deviceISP;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceThemes() {
        return deviceThemes;
    }

    public void setDeviceThemes(String deviceThemes) {
        this.deviceThemes = deviceThemes;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getMenuTheme() {
        return menuTheme;
    }

    public void setMenuTheme(String menuTheme) {
        this.menuTheme = menuTheme;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getScreensaver() {
        return screensaver;
    }

    public void setScreensaver(String screensaver) {
        this.screensaver = screensaver;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubscriberPin() {
        return subscriberPin;
    }

    public void setSubscriberPin(String subscriberPin) {
        this.subscriberPin = subscriberPin;
    }

    public String getThemeVideoType() {
        return themeVideoType;
    }

    public void setThemeVideoType(String themeVideoType) {
        this.themeVideoType = themeVideoType;
    }

    public String getCustomVideoUrl() {
        return customVideoUrl;
    }

    public void setCustomVideoUrl(String customVideoUrl) {
        this.customVideoUrl = customVideoUrl;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns the location up to, but not including, its second comma, or the whole text when
     * there are fewer than two commas. For "City,Region,Country" the first comma is at 4, the
     * search from 5 finds 11, and substring(0, 11) gives "City,Region". A null or empty location
     * yields "".
     */
    public String getLocationShort() {
        String shortLocation = "";
        if (location != null && !location.isEmpty()) {
            // A leading comma is skipped by starting at 1. The first comma is then index 0 and the
            // cut falls at the next comma, so ",City,Region" gives only "City".
            int beginLocation = location.startsWith(LOCATION_FIELDS_DIVIDER) ? 1 : 0;
            // Looks for a comma after the first one. With no comma at all, the inner indexOf gives
            // -1, so the search starts at 0 and also returns -1.
            int endLocation = location.indexOf(LOCATION_FIELDS_DIVIDER, location
                    .indexOf(LOCATION_FIELDS_DIVIDER) + 1);
            // A missing second comma yields -1, which is below the start, so the text runs to the
            // end: "City,Region" comes back whole. ",City" also lands here with start 1 and gives
            // "City".
            if (endLocation < beginLocation) {
                endLocation = location.length();
            }
            if (!location.equals(LOCATION_FIELDS_DIVIDER)) {
                shortLocation = location.substring(beginLocation, endLocation);
            }
        }

        return shortLocation;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSubTheme() {
        return subTheme;
    }

    public void setSubTheme(String subTheme) {
        this.subTheme = subTheme;
    }

    @Override
    public String toString() {
        // Lists every field, including subscriberPin. Strings are wrapped in single quotes, so a
        // null prints as 'null'. expirationTime is printed unquoted through Date.toString, which
        // uses the device's default zone.
        return "UserAccount{" +
                "startPage='" + startPage + '\'' +
                ", subscriberName='" + subscriberName + '\'' +
                ", accountNumber='" + accountNumber + '\'' +
                ", subTheme='" + subTheme + '\'' +
                ", deviceExternalIP='" + deviceExternalIP + '\'' +
                ", deviceFirmware='" + deviceFirmware + '\'' +
                ", deviceISP='" + deviceISP + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceThemes='" + deviceThemes + '\'' +
                ", devices='" + devices + '\'' +
                ", menuTheme='" + menuTheme + '\'' +
                ", expirationTime=" + expirationTime +
                ", offset='" + offset + '\'' +
                ", timezone='" + timezone + '\'' +
                ", remote='" + remote + '\'' +
                ", screensaver='" + screensaver + '\'' +
                ", version='" + version + '\'' +
                ", subscriberPin='" + subscriberPin + '\'' +
                ", themeVideoType='" + themeVideoType + '\'' +
                ", customVideoUrl='" + customVideoUrl + '\'' +
                ", location='" + location + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
