/*
 * Builds the login response payload from JSON: the session, theme, subscriber and device fields go
 * into one UserData, while announcements, tokens, redirect URL and lock time fill the same shared
 * error fields that ErrorsPayLoadType exposes. All the work happens in the Jackson creator, so the
 * object is complete once parsed and only getters follow. Unknown JSON keys are ignored, and
 * callers reach the session details through getUserData.
 */
package com.tordanor.android.core.data;

import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginPayLoadType implements InternalErrorsPayLoadType {

    /**
     * Created at field initialisation so the constructor can fill it with setters.
     */
    private UserData userData = new UserData();
    private AnnouncementList announcementsList;
    private RedirectPayload redirectPayload;
    private String remainsLockSeconds;

    /**
     * By Jackson's default settings, missing object keys arrive as null and missing primitives as
     * their default, so an absent screensaver becomes 0 and an absent libEnabled becomes false.
     * expirationTime is parsed from a string in the yyyy-MM-dd'T'HH:mm pattern, so it carries
     * minute precision.
     */
    @JsonCreator
    public LoginPayLoadType(@JsonProperty("offset") String offset,
                            @JsonProperty("timezone") String timezone,
                            @JsonProperty("screensaver") long screensaver,
                            @JsonProperty("location") String location,
                            @JsonProperty("menuTheme") String menuTheme,
                            @JsonProperty("packageName") String packageName,
                            @JsonProperty("themeVideoType") String themeVideoType,
                            @JsonProperty("toa") String toa,
                            @JsonProperty("logoUrl") String logoUrl,
                            @JsonProperty("backgroundUrl") String backgroundUrl,
                            @JsonProperty("backgroundColor") String backgroundColor,
                            @JsonProperty("subTheme") String subTheme,
                            @JsonProperty("startPage") String startPage,
                            @JsonProperty("customVideoUrl") String customVideoUrl,
                            @JsonProperty("accountNumber") String accountNumber,
                            @JsonProperty("subscriberName") String subscriberName,
                            @JsonProperty("subscriberPin") String subscriberPin,
                            @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm", shape = JsonFormat.Shape.STRING)
                            @JsonProperty("expirationTime") Date expirationTime,
                            @JsonProperty("devices") String devices,
                            @JsonProperty("deviceIdentifier") String deviceIdentifier,
                            @JsonProperty("deviceModel") String deviceModel,
                            @JsonProperty("deviceFirmware") String deviceFirmware,
                            @JsonProperty("deviceExternalIP") String deviceExternalIP,
                            @JsonProperty("deviceISP") String deviceISP,
                            @JsonProperty("deviceThemes") String deviceThemes,
                            @JsonProperty("version") String version,
                            @JsonProperty("apiVersion") String apiVersion,
                            @JsonProperty("timeDelta") String timeDelta,
                            @JsonProperty("sessionId") String sessionId,
                            @JsonProperty("tvEnabled") @Nullable String tvEnabled,
                            @JsonProperty("epgEnabled") @Nullable String epgEnabled,
                            @JsonProperty("radioEnabled") @Nullable String radioEnabled,
                            @JsonProperty("catchupEnabled") @Nullable String catchupEnabled,
                            @JsonProperty("vodEnabled") @Nullable String vodEnabled,
                            @JsonProperty("libEnabled") boolean libEnabled,
                            @JsonProperty("profileId") Integer profileId,
                            @JsonProperty("announcements") List<Announcement> announcements,
                            @JsonProperty("remainsLockSeconds") String remainsLockSeconds,
                            @JsonProperty("tokens") Map<String, String> tokens,
                            @JsonProperty("redirectUrl") String redirectUrl) {
        // Copies each scalar field straight through; strings are stored as given, with no trimming
        // or validation.
        userData.setOffset(offset);
        userData.setTimezone(timezone);
        userData.setScreensaver(screensaver);
        userData.setMenuTheme(menuTheme);
        userData.setPackageName(packageName);
        userData.setThemeVideoType(themeVideoType);
        userData.setToa(toa);
        userData.setLocation(location);
        // Writes the three branding values to the debug log under the tag Res before they are
        // stored.
        Log.d("Res", " LoginPayLoadType logoUrl=" + logoUrl + ", backgroundUrl=" + backgroundUrl + ", backgroundColor=" + backgroundColor);
        userData.setLogoUrl(logoUrl);
        userData.setBackgroundUrl(backgroundUrl);
        userData.setBackgroundColor(backgroundColor);
        userData.setSubTheme(subTheme);
        userData.setStartPage(startPage);
        userData.setCustomVideoUrl(customVideoUrl);
        userData.setAccountNumber(accountNumber);
        userData.setSubscriberName(subscriberName);
        userData.setSubscriberPin(subscriberPin);
        userData.setExpirationTime(expirationTime);
        userData.setDevices(devices);
        userData.setDeviceIdentifier(deviceIdentifier);
        userData.setDeviceModel(deviceModel);
        userData.setDeviceFirmware(deviceFirmware);
        userData.setDeviceExternalIP(deviceExternalIP);
        userData.setDeviceISP(deviceISP);
        userData.setDeviceThemes(deviceThemes);
        userData.setVersion(version);
        userData.setApiVersion(apiVersion);
        // timeDelta stays text, like offset and remainsLockSeconds, and is not converted to a
        // number here.
        userData.setTimeDelta(timeDelta);

        userData.setSessionId(sessionId);

        // The five feature flags default to enabled: null gives true, and otherwise
        // Boolean.parseBoolean is true only for a case-insensitive "true", so "TRUE" enables a
        // feature while "yes" or "1" disables it.
        userData.setTvEnabled(tvEnabled == null || Boolean.parseBoolean(tvEnabled));
        userData.setCatchupEnabled(catchupEnabled == null || Boolean.parseBoolean(catchupEnabled));
        userData.setVodEnabled(vodEnabled == null || Boolean.parseBoolean(vodEnabled));
        userData.setRadioEnabled(radioEnabled == null || Boolean.parseBoolean(radioEnabled));
        userData.setEpgEnabled(epgEnabled == null || Boolean.parseBoolean(epgEnabled));

        // profileId stays a nullable Integer, whereas libEnabled arrived as a primitive and so has
        // no missing state.
        userData.setProfileId(profileId);
        userData.setLibEnabled(libEnabled);

        // These holders are always created, even when the JSON omits announcements, tokens or
        // redirectUrl, so getAnnouncementList and getRedirectPayload never return null.
        announcementsList = new AnnouncementList();
        announcementsList.setAnnouncements(announcements);
        announcementsList.setTokens(tokens);

        redirectPayload = new RedirectPayload();
        redirectPayload.setRedirectUrl(redirectUrl);

        // Kept as the raw string; it is not parsed to a number here.
        this.remainsLockSeconds = remainsLockSeconds;
    }

    /**
     * Returns the live UserData built in the constructor, not a copy.
     */
    public UserData getUserData() {
        return userData;
    }

    @Override
    public AnnouncementList getAnnouncementList() {
        return announcementsList;
    }

    @Override
    public RedirectPayload getRedirectPayload() {
        return redirectPayload;
    }

    @Override
    public String getRemainsLockSeconds() {
        return remainsLockSeconds;
    }

    /**
     * Lists only the three branding fields of userData; the rest of the payload is left out.
     */
    @Override
    public String toString() {
        return "LoginPayLoadType.userData{" +
                "logoUrl='" + userData.getLogoUrl() + '\'' +
                ", backgroundUrl='" + userData.getBackgroundUrl() + '\'' +
                ", backgroundColor='" + userData.getBackgroundColor() + '\'' +
                '}';
    }
}
