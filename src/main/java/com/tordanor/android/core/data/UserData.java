/*
 * Carries a user's session, account, device, theme and feature-flag settings as a mutable bean
 * that Jackson fills through its setters. Values are stored as received, with no checks; unset
 * strings and profileId stay null, the flags false and screensaver 0. Beyond accessors it offers
 * getLocationShort, which trims the comma-separated location the same way UserAccount does. It
 * also offers two text dumps. toString prints a short display subset. toStringForExternalServices
 * prints a wider set that leaves out the session id, subscriber name and PIN, expiration time and
 * custom video URL, and reduces toa to a presence marker.
 */
package com.tordanor.android.core.data;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Unknown JSON keys are ignored rather than raising an error, so only keys matching a setter are
 * applied.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {

    /**
     * Same "," separator as UserAccount uses, kept private to this class for getLocationShort.
     */
    private static final String LOCATION_FIELDS_DIVIDER = ",";

    /**
     * Jackson creates instances through this no-argument constructor and then applies each JSON
     * key through its setter.
     */
    public UserData() {
    }

    private String sessionId;
    @Nullable
    private Date expirationTime;
    private String accountNumber;
    private String subscriberPin;
    private String subscriberName;
    private String offset;
    private String timezone;
    /**
     * A number here, unlike the String of the same name in UserAccount; it stays 0 when the key is
     * absent.
     */
    private long screensaver;
    private String location;
    private String menuTheme;
    private String packageName;
    private String themeVideoType;
    private String timeDelta;
    /**
     * toString prints this value as is. toStringForExternalServices only reveals whether it is
     * null, empty or the text "null", or else that some other value is present.
     */
    private String toa;
    private String logoUrl;
    private String backgroundUrl;
    private String backgroundColor;
    private String subTheme;
    private String startPage;
    private String devices;
    private String deviceIdentifier;
    private String deviceFirmware;
    private String deviceExternalIP;
    private String deviceISP;
    private String deviceModel;
    private String deviceThemes;
    private String customVideoUrl;
    private String version;
    private String apiVersion;

    /**
     * These feature switches default to false when the JSON omits them. All six appear only in
     * toStringForExternalServices.
     */
    private boolean epgEnabled;
    private boolean radioEnabled;
    private boolean tvEnabled;
    private boolean catchupEnabled;
    private boolean vodEnabled;
    private boolean libEnabled;

    /**
     * Boxed, so an absent key leaves null. Any caller that unboxes it to int gets a
     * NullPointerException in that case.
     */
    private Integer profileId;

    public boolean isLibEnabled() {
        return libEnabled;
    }

    public void setLibEnabled(boolean libEnabled) {
        this.libEnabled = libEnabled;
    }

    public boolean isEpgEnabled() {
        return epgEnabled;
    }

    public void setEpgEnabled(boolean epgEnabled) {
        this.epgEnabled = epgEnabled;
    }

    public boolean isRadioEnabled() {
        return radioEnabled;
    }

    public void setRadioEnabled(boolean radioEnabled) {
        this.radioEnabled = radioEnabled;
    }

    public boolean isTvEnabled() {
        return tvEnabled;
    }

    public void setTvEnabled(boolean tvEnabled) {
        this.tvEnabled = tvEnabled;
    }

    public boolean isCatchupEnabled() {
        return catchupEnabled;
    }

    public void setCatchupEnabled(boolean catchupEnabled) {
        this.catchupEnabled = catchupEnabled;
    }

    public boolean isVodEnabled() {
        return vodEnabled;
    }

    public void setVodEnabled(boolean vodEnabled) {
        this.vodEnabled = vodEnabled;
    }

    public String getSubTheme() {
        return subTheme;
    }

    public void setSubTheme(String subTheme) {
        this.subTheme = subTheme;
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public String getCustomVideoUrl() {
        return customVideoUrl;
    }

    public void setCustomVideoUrl(String customVideoUrl) {
        this.customVideoUrl = customVideoUrl;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public void setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
    }

    public String getSubscriberPin() {
        return subscriberPin;
    }

    public void setSubscriberPin(String subscriberPin) {
        this.subscriberPin = subscriberPin;
    }

    @Nullable
    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(@Nullable Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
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

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public void setDeviceFirmware(String deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    public String getDeviceExternalIP() {
        return deviceExternalIP;
    }

    public void setDeviceExternalIP(String deviceExternalIP) {
        this.deviceExternalIP = deviceExternalIP;
    }

    public String getDeviceISP() {
        return deviceISP;
    }

    public void setDeviceISP(String deviceISP) {
        this.deviceISP = deviceISP;
    }

    public String getDeviceThemes() {
        return deviceThemes;
    }

    public void setDeviceThemes(String deviceThemes) {
        this.deviceThemes = deviceThemes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getTimeDelta() {
        return timeDelta;
    }

    public void setTimeDelta(String timeDelta) {
        this.timeDelta = timeDelta;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToa() {
        return toa;
    }

    public void setToa(String toa) {
        this.toa = toa;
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

    public long getScreensaver() {
        return screensaver;
    }

    public void setScreensaver(long screensaver) {
        this.screensaver = screensaver;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMenuTheme() {
        return menuTheme;
    }

    public void setMenuTheme(String menuTheme) {
        this.menuTheme = menuTheme;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThemeVideoType() {
        return themeVideoType;
    }

    public void setThemeVideoType(String themeVideoType) {
        this.themeVideoType = themeVideoType;
    }

    /**
     * Returns null when no profile id was received.
     */
    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    /**
     * Uses the same cut as UserAccount.getLocationShort: the text before the second comma, minus
     * one leading comma. "A,B,C" has its first comma at 1 and the next at 3, giving "A,B". "A,B"
     * has no second comma, so -1 sends the end to the length and returns "A,B". "A" returns "A",
     * and null or empty returns "".
     */
    public String getLocationShort() {
        String shortLocation = "";
        if (location != null && !location.isEmpty()) {
            int beginLocation = location.startsWith(LOCATION_FIELDS_DIVIDER) ? 1 : 0;
            int endLocation = location.indexOf(LOCATION_FIELDS_DIVIDER, location.indexOf(LOCATION_FIELDS_DIVIDER) + 1);
            // With a leading comma, the start is 1 and the first comma is 0, so ",A,B" finds the
            // next comma at 2 and substring(1, 2) returns "A".
            if (endLocation < beginLocation) {
                endLocation = location.length();
            }
            if (!location.equals(LOCATION_FIELDS_DIVIDER)) {
                shortLocation = location.substring(beginLocation, endLocation);
            }
        }
        return shortLocation;
    }

    @Override
    public String toString() {
        // Prints only display and theme fields plus profileId, and prints toa unmasked. Account,
        // session, device, version and feature-flag fields are left out.
        return "UserData{" +
                "offset='" + offset + '\'' +
                ", timezone='" + timezone + '\'' +
                ", screensaver=" + screensaver +
                ", location='" + location + '\'' +
                ", menuTheme='" + menuTheme + '\'' +
                ", packageName='" + packageName + '\'' +
                ", themeVideoType='" + themeVideoType + '\'' +
                ", toa='" + toa + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", profileID= '" + profileId + '\'' +
                '}';
    }

    /**
     * Gives a wider dump than toString: it adds the account number, device, version, apiVersion,
     * timeDelta and feature-flag fields. It leaves out sessionId, subscriberName, subscriberPin,
     * expirationTime and customVideoUrl, and it never prints a real toa value.
     */
    public String toStringForExternalServices() {
        // toa prints as "toa is absent" when null. It stays unchanged when empty or equal to
        // "null" in any letter case, and any other value becomes "toa is exist". For example,
        // "NULL" stays "NULL" while "abc" becomes the marker.
        return "UserData{" +
                "offset='" + offset + '\'' +
                ", timezone='" + timezone + '\'' +
                ", screensaver=" + screensaver +
                ", location='" + location + '\'' +
                ", menuTheme='" + menuTheme + '\'' +
                ", packageName='" + packageName + '\'' +
                ", themeVideoType='" + themeVideoType + '\'' +
                ", toa='" + ((toa == null) ? "toa is absent" :
                (toa.isEmpty() || "null".equalsIgnoreCase(toa)) ?
                        toa :
                        "toa is exist") + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", backgroundUrl='" + backgroundUrl + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", subTheme='" + subTheme + '\'' +
                ", startPage='" + startPage + '\'' +
                ", accountNumber='" + accountNumber + '\'' +
                ", devices='" + devices + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceFirmware='" + deviceFirmware + '\'' +
                ", deviceExternalIP='" + deviceExternalIP + '\'' +
                ", deviceISP='" + deviceISP + '\'' +
                ", deviceThemes='" + deviceThemes + '\'' +
                ", version='" + version + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", timeDelta='" + timeDelta + '\'' +
                ", epgEnabled=" + epgEnabled +
                ", radioEnabled=" + radioEnabled +
                ", tvEnabled=" + tvEnabled +
                ", catchupEnabled=" + catchupEnabled +
                ", vodEnabled=" + vodEnabled +
                ", libEnabled=" + libEnabled +
                ", profileId = " + profileId +
                '}';
    }

    /**
     * logoUrl, backgroundUrl and backgroundColor appear in both text dumps and are stored without
     * any format check.
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

}
