/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface. Each method maps to
 * one request: its annotations give the verb, a path relative to the Retrofit base URL, and the
 * headers. Its parameters fill path segments, query strings, headers or the body. Each method
 * returns an unexecuted Call, so nothing is sent until the caller runs execute or enqueue. A Call
 * can be run once; clone it to retry. Several methods share one URL and differ only in body or
 * result type. The nested constants supply one path placeholder name and several payload field
 * names.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.BaseNamedEntity;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchUpProgramme;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.DebugAuth;
import com.tordanor.android.core.data.DeviceProfile;
import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.RewindRequestChannelUrlBody;
import com.tordanor.android.core.data.RewindResponseDataItem;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.recordsfilters.FilterRequest;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface Api {

    // Announcements
    @GET("api/device/announcements/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<AnnouncementList> getAnnouncements();

    // Toa
    @GET("api/account/toa")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<AnnouncementList> getToAMessage();

    /**
     * Posts the acceptance body to the same path that getToAMessage reads. The result is a raw
     * ResponseBody, so no converter parses it and the caller checks the status and reads or closes
     * the body itself.
     */
    @POST("api/account/toa")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> sendToAMessage(@Body ToAAccept messageId);

    //DEBUG FUNCTIONS
    //-------------------------------------------------------------------------------------
    @POST("api/debug/authcode")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> debugAuth(@Body DebugAuth debugAuth);

    /**
     * Asks for a fixed status path under the debug group and hands back the raw response, so the
     * caller sees the server's status code directly.
     */
    @GET("api/info/status/503")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> debugEmulate503();

    /**
     * Sends the String as the request body. Some converter on the Retrofit instance must accept a
     * String body for this to work. The fixed header sets the content type to text/plain, and
     * Call<Void> discards any response body.
     */
    @POST("api/log")
    @Headers("Content-Type: text/plain")
    Call<Void> sendLog(@Body String messageBody);
    //-------------------------------------------------------------------------------------

    // media/screensaver
    @GET("api/media/screensaver")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> continueSession();

    //Statistics
    @POST("api/v2/stats")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<Void> sendStatistic(@Body Collection<Stat> body, @Header("X-Request-ID") String newUUID);

    /**
     * Reads a hash from the info service into InfoHashDebug and sends no parameters.
     */
    @GET("api/info/hash/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<InfoHashDebug> getSessionHash();
    //Statistics

    // account
    @GET("api/account")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<UserAccount> getAccount();

    //auth
    @POST("{devicetype}/auth")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<LoginResponseData> login(@Path("devicetype") String devicetype,
                                  @Body LoginData body);
    //Signin screen
    @POST("{devicetype}/auth")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<LoginResponseData> postCode(@Path("devicetype") String devicetype,
                                     @Body LoginData.LoginDataWithUsrPsw body);

    /**
     * Shares the {devicetype}/auth URL with login, postCode and postSecurityCode; only the body
     * type differs, so the body type chooses the sign-in variant. Retrofit URL-encodes devicetype,
     * so a value containing "/" is sent as %2F rather than adding a segment.
     */
    @POST("{devicetype}/auth")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<LoginResponseData> postLinkCode(@Path("devicetype") String devicetype,
                                         @Body LoginData.LoginDataWithCode body);

    /**
     * Same endpoint as postLinkCode; the caller sends the LoginDataWithSecurityCode body here.
     */
    @POST("{devicetype}/auth")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<LoginResponseData> postSecurityCode(@Path("devicetype") String devicetype,
                                             @Body LoginData.LoginDataWithSecurityCode body);
    //Signin screen

    //Menu
    @POST("api/device/menu")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> sendThemeMessage(@Body String theme);

    /**
     * Posts to the same menu path with the same String body and return type as sendThemeMessage,
     * so the two requests go out identically.
     */
    @POST("api/device/menu")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> postTheme(@Body String theme);
    //Menu

    //Logout
    @POST("logout")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<ResponseBody> logout();
    //Logout

    //Device Profile API
    // Get active user Profile
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/profiles/active")
    Call<BaseResponseData<DeviceProfile>> getActiveProfile();

    //get list of profiles
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/profiles")
    Call<BaseResponseData<List<DeviceProfile>>> getProfiles();

    //post new profile
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/profiles")
    Call<BaseResponseData<BaseEntity>> createProfile(@Body BaseNamedEntity profile);

    //delete profile
    @Headers("Accept: application/json;charset=UTF-8")
    @DELETE("api/v3/profiles/{profileId}")
    Call<ResponseBody> deleteProfile(@Path("profileId") int profileId);

    //activate profile
    @Headers("Accept: application/json;charset=UTF-8")
    @PATCH("api/v3/profiles/{profileId}/active")
    Call<ResponseBody> activateProfile(@Path(ResponsesJsonFieldsName.AUTH_PAYLOADS_DATA_PROFILE_ID) int profileId);

    //update profile
    @Headers("Accept: application/json;charset=UTF-8")
    @PUT("api/v3/profiles/{profileId}")
    Call<ResponseBody> updateProfile(@Path(ResponsesJsonFieldsName.AUTH_PAYLOADS_DATA_PROFILE_ID) int profileId,
                                     @Body DeviceProfile deviceProfile);

    //Put default profile
    @Headers("Accept: application/json;charset=UTF-8")
    @PATCH("api/v3/profiles/{profileId}/default")
    Call<ResponseBody> makeProfileDefault(@Path(ResponsesJsonFieldsName.AUTH_PAYLOADS_DATA_PROFILE_ID) int profileId);

    /**
     * The placeholder name comes from ResponsesJsonFieldsName, whose value must stay equal to the
     * literal {profileId} in the path.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/profiles/{profileId}")
    Call<BaseResponseData<DeviceProfile>> getProfile(@Path(ResponsesJsonFieldsName.AUTH_PAYLOADS_DATA_PROFILE_ID) int profileId);
    //------------------------------------------------------------

    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/channels/tv/catchups")
    Call<BaseResponseData<List<CatchUp>>> getCatchUps();

    ///MEDIA API
    //------------------------------------------------------------
    @GET("api/media/channels/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<BaseEntity>> getIdChannelList(@QueryMap Map<String, String> params);

    //Channels and Categories
    @GET("api/media/tv/categories")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<Category>> getTVCategories();

    /**
     * getIdChannelList, getTVChannelList and getRadioChannelList all call this one URL; the query
     * map picks what the server returns, and the declared type picks the parse. Each entry k to v
     * becomes ?k=v, and a null key or value throws IllegalArgumentException when the request is
     * built.
     */
    @GET("api/media/channels/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<TVChannel>> getTVChannelList(@QueryMap Map<String, String> params);

    /**
     * The long ID fills the path, for example 42 gives api/v3/channels/tv/42/url. The v3 answer
     * comes wrapped in BaseResponseData, so the caller unwraps it to reach PlaybackUrl.
     */
    @GET("api/v3/channels/tv/{channelId}/url")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<BaseResponseData<PlaybackUrl>> getChannelURL(@Path("channelId")  long channelID);

    /**
     * Unlike getChannelURL, this posts a request body and parses the result straight into
     * RewindResponseDataItem with no BaseResponseData wrapper.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/media/channels/{channelId}/rewind")
    Call<RewindResponseDataItem> getRewindChannelURL(@Path("channelId")  long channelID, @Body RewindRequestChannelUrlBody requestChannelUrlBody);

    /**
     * Radio counterpart of getTVCategories, on the radio categories path.
     */
    @GET("api/media/radio/categories")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<Category>> getRadioCategories();

    /**
     * Same URL as getTVChannelList; the query map must select radio channels, since the JSON is
     * parsed as RadioChannel items.
     */
    @GET("api/media/channels/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<RadioChannel>> getRadioChannelList(@QueryMap Map<String ,String > params);

    /**
     * Returns categories for the VoD section, parsed like the TV and radio lists.
     */
    @GET("api/media/vods/categories/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<Category>> getVocCategories();

    //----- VoDs -----//

    @GET("api/media/vods/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<Content<Vod>> getVod(@QueryMap Map<String ,String > params);

    /**
     * Same URL as getVod, but the result is parsed as a bare list of BaseEntity instead of the
     * Content<Vod> wrapper. The params must therefore make the server answer in that shape.
     */
    @GET("api/media/vods/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<BaseEntity>> getVodIds(@QueryMap Map<String ,String > params);

    /**
     * Sends a query map like getVod, but parses a plain list rather than a Content wrapper.
     */
    @GET("api/media/vods/most_watched")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<Vod>> getMostWatchedVod(@QueryMap Map<String ,String > params);

    /**
     * Trailer URL for a VoD; getVodURL is the same except for the /trailer segment, and both
     * return the wrapped PlaybackUrl.
     */
    @GET("api/v3/vods/{vodId}/trailer/url")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<BaseResponseData<PlaybackUrl>> getVodTrailerURL(@Path("vodId") long vodId);

    /**
     * Main playback URL for the given VoD ID.
     */
    @GET("api/v3/vods/{vodId}/url")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<BaseResponseData<PlaybackUrl>> getVodURL(@Path("vodId") long vodId);

    /**
     * The response is parsed as a String, which needs a converter on the Retrofit instance that
     * produces String.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/media/vods/{vodId}/watched")
    Call<String> markVODAsWatched(@Path("vodId") long vodId);


    //----- Program guide -----//
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/media/tv/epg")
    Call<Map<String, List<Programme>>> getEpg(@Body ForEpg listForEpg);

    /**
     * Records a catch-up programme named by three path IDs, taken from getCatchUps and
     * getCatchUpPrograms. The BaseEntity result identifies what was created.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes/{programmeId}/record")
    Call<BaseResponseData<BaseEntity>> startProgrammeRecord(@Path("channelId")  int channelID,
                                                            @Path("catchupId") int catchUpID,
                                                            @Path("programmeId") int programmeId);

    /**
     * Overload that records a time window on a channel instead of a known programme. Start and
     * stop go as query parameters, for example ?start=100&stop=200; their unit is whatever the
     * server expects.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/v3/channels/tv/{channelId}/record")
    Call<BaseResponseData<BaseEntity>> startProgrammeRecord(@Path("channelId")  int channelID,
                                                         @Query("start") long startTime, @Query("stop") long endTime);



    /**
     * Lists the programmes of one catch-up on one channel; both IDs are long here, while
     * startProgrammeRecord takes int.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes")
    Call<BaseResponseData<List<CatchUpProgramme>>> getCatchUpPrograms(@Path("channelId")  long channelID, @Path("catchupId") long catchUpID);
    /**
     * Adds the programme ID to the path used by getCatchUpPrograms and returns that programme's
     * wrapped playback URL.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes/{programmeId}/url")
    Call<BaseResponseData<PlaybackUrl>> getCatchUpProgramsUrl(@Path("channelId")  long channelID, @Path("catchupId") long catchUpID, @Path("programmeId") long programmeId);

    /**
     * Returns channels as TVChannel items from the older media path with no parameters.
     */
    @GET("api/media/tv/catchups/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<TVChannel>> getCatchUpChannels();

    /**
     * The caller supplies the X-Request-ID value for each call; a null value leaves the header out
     * instead of sending an empty one.
     */
    @GET("api/media/tv/{channelId}/catchups/")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<List<CatchupHelper>> getCatchUpsHelpers(@Path("channelId")  long channelID, @Header("X-Request-ID") String newUUID);

    /**
     * Fetches one record by an int ID, while the URL and delete methods below take long.
     */
    @GET("api/v3/library/records/{recordId}")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<BaseResponseData<LibraryRecord>> getLibraryRecord(@Path("recordId")  int id);

    /**
     * Returns the wrapped playback URL of one library record.
     */
    @GET("api/v3/library/records/{recordId}/url")
    @Headers("Accept: application/json;charset=UTF-8")
    Call<BaseResponseData<PlaybackUrl>> getLibraryRecordUrl(@Path("recordId") long id);

    /**
     * Deletes a single record; the raw response tells the caller whether it succeeded.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @DELETE("api/v3/library/records/{recordId}")
    Call<ResponseBody> deleteLibraryRecord(@Path("recordId") long id);

    /**
     * All IDs travel in one ids query parameter, so the caller must join them into a single string
     * first; Retrofit URL-encodes it, so separators in the value are escaped.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @DELETE("api/v3/library/records")
    Call<ResponseBody> deleteLibraryRecords(@Query("ids") String ids);

    /**
     * Uses POST to read records: the FilterRequest goes in the body and the matching records come
     * back in a Content wrapper inside BaseResponseData.
     */
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/library/records")
    Call<BaseResponseData<Content<LibraryRecord>>> getLibraryRecords(@Body FilterRequest filters);
    //MEDIA API

    //----- Service info -----//
    //Get api version
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/info/version")
    Call<ApiVersion> getApiVersion();
    //Get api version
    //----- Service info -----//

    interface ResponsesJsonFieldsName {
        String AUTH_PAYLOADS_DATA_PROFILE_ID = "profileId";
        /**
         * These four keys are plain constants with no annotation use in this interface; other code
         * can refer to them in place of literal strings.
         */
        String INTERNAL_ERRORS_PAYLOADS_TOKENS = "tokens";
        String INTERNAL_ERRORS_PAYLOADS_ANNOUNCEMENTS = "announcements";
        String INTERNAL_ERRORS_PAYLOADS_REDIRECT_URL = "redirectUrl";
        String INTERNAL_ERRORS_PAYLOADS_REMAINS_LOCK_SECONDS = "remainsLockSeconds";

    }
}
