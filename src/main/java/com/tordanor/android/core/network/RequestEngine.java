/*
 * Acts as the app's central HTTP gateway. A single lazily created instance builds three Retrofit
 * clients: one for the main server, one for weather and one for speed tests. It then exposes
 * mostly thin methods that either build a Call or delegate to the request helper classes. Most
 * methods pass their Call to asyncRequest, which routes the outcome to a
 * RetrofitMigrationCallback; the blocking methods that build their own Call use syncRequest, which
 * turns non-2xx answers into TordanorServerException, and both paths check the X-Announcement
 * header. The main client trusts a certificate supplied by the app, retries 503 answers with
 * growing delays and sends the cookie string captured by onLoginSuccessResponse. redirect and
 * returnBaseUrl rebuild the main and speed-test clients against another host or the configured
 * one.
 */
package com.tordanor.android.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.TordanorLoginException;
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
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.RewindRequestChannelUrlBody;
import com.tordanor.android.core.data.RewindResponseDataItem;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.data.recordsfilters.FilterRequest;
import com.tordanor.android.core.network.speedtest.SpeedTestApi;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.WeatherUnit;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Callers reach it only through getInstance, since the constructor is private, so every request
 * shares the same clients, cookie string and mapper.
 */
public class RequestEngine {

    public static final String NETWORK_TAG = RequestEngine.class.getSimpleName();
    /**
     * Base URL for weather calls; a JVM system property of that name overrides the default, and
     * the trailing slash must stay because Retrofit requires it.
     */
    private static final String WEATHER_SERVER_URL = System.getProperty("tordanor.weather.url", "http://api.openweathermap.org/data/2.5/");

    private static final boolean SSL_ENABLE = true;
    private static final String WBS = "/wbs/";
    private static final String PORT = ":8443";
    /**
     * Retry delays in milliseconds for 503 answers: starting at 1000 and doubling while below 9000
     * gives waits of 1000, 2000, 4000 and 8000 ms, so four attempts inside the loop plus one final
     * attempt, about 15 s of waiting in all.
     */
    private static final int RETRY_INITIAL_DELAY = 1000;
    private static final int RETRY_MAX_DELAY = 9000;
    /**
     * Passed to followRedirects, so 3xx answers reach callers unfollowed and count as unsuccessful
     * in asyncRequest and syncRequest.
     */
    private static final boolean isRedirect = false;
    /**
     * Single instance handed out by getInstance; null until the first call.
     */
    private static RequestEngine engine;
    /**
     * Replaced by a fresh, empty cookie store each time getRetrofit runs, so redirect or
     * returnBaseUrl drops cookies gathered by the previous client.
     */
    private CookieManager cookieManager;
    /**
     * Session cookie text set after login and read by the retry interceptor on every main-server
     * request; until then it is empty, which still yields an empty Cookie header.
     */
    private String cookieStr = "";
    /**
     * Holds the Retrofit for the main server API; its base URL is what getHttpUrl, getWorkingHost
     * and getWorkingUrl report.
     */
    private Retrofit retrofit;
    /**
     * Logs full headers and bodies; it is added to the main client only when the app is in debug
     * mode.
     */
    private final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Reassigned by redirect and returnBaseUrl, so calls built afterwards go to the new host.
     */
    private Api api;
    private final WeatherApi weatherApi;
    /**
     * Speed-test API on the same host as the main API; it follows redirect and returnBaseUrl along
     * with it.
     */
    private SpeedTestApi speedTestApi;

    /**
     * Shared Jackson mapper used by mapToObject and handed to the login flow.
     */
    private final ObjectMapper mapper;

    /**
     * Builds all three clients eagerly from the app's server URL and certificate; the weather
     * client does not depend on the app.
     */
    private RequestEngine(AppTordanor app) {
        api = createAPI(app);
        weatherApi = createWeatherApi();
        speedTestApi = createDataApi(app);

        /*
         * Json mapping Object
         */
        mapper = new ObjectMapper();
    }

    /**
     * Parses a JSON string into the given generic type with the shared mapper; malformed or
     * mismatched JSON surfaces as an IOException.
     */
    public <T> T mapToObject(String data, TypeReference<T> typeReference) throws IOException {
        return mapper.readValue(data, typeReference);
    }

    /**
     * Only the first call uses app to build the engine; later calls return the same instance and
     * ignore the argument.
     */
    public static RequestEngine getInstance(AppTordanor app) {
        Log.d("ReqEng", " engine " + engine);
        if (engine == null) {
            engine = new RequestEngine(app);
            Log.d("ReqEng", " engine create new " + engine);
        }
        return engine;
    }

    /**
     * Uses the server URL as is, so it must already end in a slash for Retrofit to accept it; the
     * String overload appends the slash instead.
     */
    private SpeedTestApi createDataApi(AppTordanor app) {
        Retrofit retrofit = getSpeedTestRetrofit(app.getServerUrl());
        return retrofit.create(SpeedTestApi.class);
    }

    /**
     * Plain client with no cookie jar, retry interceptor, logging or custom trust; OkHttp's
     * default of following redirects applies here.
     */
    @NonNull
    private Retrofit getSpeedTestRetrofit(String url) {
        OkHttpClient.Builder b = new OkHttpClient().newBuilder();

        OkHttpClient client = b.build();
        return new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client)
                .build();
    }

    private WeatherApi createWeatherApi() {
        OkHttpClient.Builder b = new OkHttpClient().newBuilder();

        OkHttpClient client = b.build();
        // The weather client is built once and is not rebuilt by redirect or returnBaseUrl.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(WEATHER_SERVER_URL).addConverterFactory(JacksonConverterFactory.create()).client(client).build();
        return retrofit.create(WeatherApi.class);
    }

    private Api createAPI(AppTordanor app) {

        // Stores the Retrofit in the field, so the working-URL getters follow the configured
        // server again after returnBaseUrl.
        retrofit = getRetrofit(app, app.getServerUrl());

        return retrofit.create(Api.class);
    }

    private SpeedTestApi createDataApi(String baseUrl) {

        // Appends the slash Retrofit requires at the end of a base URL, as createAPIredirect does.
        Retrofit retrofit = getSpeedTestRetrofit(baseUrl + '/');

        return retrofit.create(SpeedTestApi.class);
    }


    private Api createAPIredirect(AppTordanor app, String baseUrl) {
        // Overwrites the retrofit field, so getWorkingHost and getWorkingUrl report the redirected
        // host from now on.
        retrofit = getRetrofit(app, baseUrl + '/');
        return retrofit.create(Api.class);
    }

    /**
     * Rebuilds the main and speed-test APIs on baseUrl, which is given without the trailing slash;
     * the weather client stays as it is, and the result is always true.
     */
    public boolean redirect(AppTordanor app, String baseUrl) {
        api = createAPIredirect(app, baseUrl);
        speedTestApi = createDataApi(baseUrl);
        return true;
    }

    /**
     * Switches both APIs back to the app's configured server URL; always returns true.
     */
    public boolean returnBaseUrl(AppTordanor app) {
        api = createAPI(app);
        speedTestApi = createDataApi(app);
        return true;
    }

    public HttpUrl getHttpUrl() {
        return retrofit.baseUrl();
    }

    public String getWorkingHost() {
        return retrofit.baseUrl().host();
    }

    public URL getWorkingUrl() {
        return retrofit.baseUrl().url();
    }

    public String getCookieStr() {
        return cookieStr;
    }

    /**
     * Builds a trust manager factory whose key store holds only the certificate from
     * app.getCertificate. It returns null on any certificate, key store or I/O failure, after
     * reporting that failure as a non-fatal error.
     */
    @Nullable
    private TrustManagerFactory applyCertificates(AppTordanor app) {
        TrustManagerFactory tmf = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = app.getCertificate();
            Certificate ca = cf.generateCertificate(cert);
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initialises an empty in-memory key store, which must happen before
            // an entry can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
            tmf = null;
        }
        return tmf;
    }

    /**
     * Builds the main-server Retrofit with custom TLS trust, a fresh accept-all cookie manager,
     * the 503 retry interceptor, optional body logging and no redirect following.
     */
    @NonNull
    private Retrofit getRetrofit(AppTordanor app, String baseUrl) {
        SSLSocketFactory sslSocketFactory = null;

        /*
         * Trust the bundled certificate, otherwise the platform defaults
         */
        try {
            TrustManagerFactory trustManagerFactory = applyCertificates(app);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = null;
            if (trustManagerFactory != null) {
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            // Null trust managers make the TLS context fall back to the platform's default trust
            // managers; null key managers mean no client certificate is offered.
            sslContext.init(null, trustManagers, null);
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
        }

        cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from every response, so the session cookie of the main server
        // is kept for onLoginSuccessResponse to read.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        /*
         * Retries requests answered with 503, doubling the delay each time
         */
        Interceptor intercept503 = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Reads cookieStr at request time, so a value set after login applies to every
                // later request made through this client.
                Request newRequest = request.newBuilder().addHeader("Cookie", cookieStr).build();
                Log.d("ReqEng", " engine create new, cookie set: " + !cookieStr.isEmpty());

                okhttp3.Response response;
                IOException t = null;
                long delay = RETRY_INITIAL_DELAY;

                // With the constants the loop makes four attempts and sleeps 1000, 2000, 4000 and
                // 8000 ms after each failed one; delay then reaches 16000 and the loop ends.
                while (delay < RETRY_MAX_DELAY) {
                    // Only the last attempt's exception is kept; an earlier I/O failure followed
                    // by a 503 leaves t null.
                    t = null;
                    try {
                        response = chain.proceed(newRequest);
                        Log.i("503", " response code " + response.code() + " delay " + delay);
                        // Any 2xx answer and any error answer other than 503 return at once, so
                        // only 503 leads to another attempt.
                        if (response.isSuccessful()) {
                            return response;
                        } else {
                            if (response.code() != 503) {
                                return response;
                            }
                            // The 503 response is closed before retrying so its connection can be
                            // released.
                            response.close();
                        }
                    } catch (IOException e) {
                        t = e;
                    }
                    try {
                        Thread.sleep(delay);
                        delay = 2 * delay;
                    } catch (InterruptedException e) {
                        // An interrupt ends the waiting at once by pushing delay to the limit.
                        delay = RETRY_MAX_DELAY;
                    }
                }
                // If the last attempt in the loop threw, that exception is rethrown and no final
                // attempt is made.
                if (t != null) {
                    throw t;
                }

                // Final attempt after the loop: its answer, 503 included, or its exception goes
                // straight to the caller.
                response = chain.proceed(newRequest);
                return response;
            }
        };

        // Interceptors run in the order added, so the retry interceptor wraps the logging one and
        // each attempt, with the Cookie header set above, is logged separately.
        OkHttpClient.Builder b = new OkHttpClient().newBuilder().addInterceptor(intercept503).cookieJar(new JavaNetCookieJar(cookieManager));

        if (app.isDebug()) {
            b.addInterceptor(httpLoggingInterceptor);
        }

        b.sslSocketFactory(sslSocketFactory);

        b.followRedirects(isRedirect);

        OkHttpClient client = b.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(JacksonConverterFactory.create()).client(client).build();
        // Reports each newly built base URL to the QA tools, including after redirect and
        // returnBaseUrl.
        QAUtils.onUrlWasChanged(app.getAppContext(), baseUrl);
        return retrofit;
    }

    /**
     * True only when the X-Announcement header is exactly "true"; a missing header or any other
     * text, such as "TRUE", gives false.
     */
    private static boolean checkAnnouncement(retrofit2.Response response) {
        String headerValue = response.headers().get("X-Announcement");
        Log.d("ANN", " headerValue " + headerValue);
        return headerValue != null && headerValue.equals("true");
    }

    public void getAnnouncements(RetrofitMigrationCallback<AnnouncementList> callback) {
        Call<AnnouncementList> call = api.getAnnouncements();
        asyncRequest(call, callback);
    }

    /**
     * Enqueues the call and sends each outcome to the callback: a 2xx answer goes to success with
     * the body, any other status to failure(null, response), and a transport error to failure(t,
     * null). With a null callback the request is still sent and its result is dropped.
     */
    static <T> void asyncRequest(Call<T> call, @Nullable RetrofitMigrationCallback<T> retrofitMigrationCallback) {

        Log.d("RequestEngine", "asyncRequest 1 (for load) request " + call.request() + "\n url=  " + call.request().url() + "\n headers= " + call.request().headers() + "\n body =" + call.request().body());

        call.enqueue(new Callback<T>() {
            // No callback executor is set on the Retrofit builders, so on Android Retrofit
            // delivers this and onFailure on the main thread by default.
            @Override
            public void onResponse(final Call<T> call, @NonNull retrofit2.Response<T> response) {

                Log.d("RequestEngine", "asyncRequest (for load) onResp request code = " + response.code() + "\n request()" + call.request() +
                        "\n request().url()" + call.request().url() +
                        "\n call.request().headers())" + call.request().headers());

                Log.d("RequestEngine", "asyncRequest 2 (for load) request " + call.request() + "\n url=  " + call.request().url() + "\n headers= " + call.request().headers() + "\n body =" + call.request().body());

                if (retrofitMigrationCallback != null) {
                    if (response.isSuccessful()) {
                        retrofitMigrationCallback.success(response.body(), response);

                        Log.d("ANN", " asyncRequest 1 retrofitMigrationCallback.getOnResponseListener() ==  " + retrofitMigrationCallback.getOnResponseListener());
                        // The announcement check comes after success, so the callback has handled
                        // the data before onAnnouncement fires; failed answers never trigger it.
                        if (checkAnnouncement(response) && retrofitMigrationCallback.getOnResponseListener() != null) {
                            Log.d("ANN", " asyncRequest 2 checkAnnouncement(response) && retrofitMigrationCallback.getOnResponseListener() != null) ");
                            retrofitMigrationCallback.getOnResponseListener().onAnnouncement();
                        }
                    } else {
                        retrofitMigrationCallback.failure(null, response);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @Nullable Throwable t) {
                if (retrofitMigrationCallback != null) {

                    Log.d("RequestEngine", "asyncRequest (for load) onFail request body = " + call.request() + call.request().url() + call.request().headers());

                    retrofitMigrationCallback.failure(t, null);
                }
            }
        });
    }


    /**
     * Runs the call on the calling thread, which on Android must not be the main thread. A 2xx
     * answer returns the body, which may be null for an empty answer; any other status throws
     * TordanorServerException with the error body text appended.
     */
    static <T> T syncRequest(Call<T> call, @Nullable OnResponseListener onLoadListener) throws IOException, TordanorServerException {


        Log.d("RequestEngine", "syncRequest (for load) request body = " + call.request() + call.request().url() + call.request().headers() + call.request().body());

        retrofit2.Response<T> response = call.execute();
        if (response.isSuccessful()) {
            Log.d("RequestEngine", "syncRequest (for load) isSuccessful request body = " + call.request() + call.request().headers());

            // The announcement is signalled only for successful answers and only when a listener
            // is given.
            if (onLoadListener != null && checkAnnouncement(response)) {
                onLoadListener.onAnnouncement();
            }
            return response.body();
        }

        Log.d("RequestEngine", "syncRequest isUnsuccessful request body = " + call.request() + call.request().headers());

        ResponseBody body = response.errorBody();
        StringBuilder b = new StringBuilder("unsuccessful server response ");

        if (body != null) {
            try {
                // Reading the body consumes it; the finally block closes it even if reading fails,
                // before the exception is built.
                b.append(body.string());
            } finally {
                response.errorBody().close();
            }
        }

        // For example, a 404 with body "not found" gives the message "unsuccessful server response
        // not found", and the response itself travels with the exception.
        throw new TordanorServerException(b.toString(), response);
    }

    /**
     * isDpad picks the string passed to the API, "stb" when true and "android" otherwise; the two
     * methods below make the same choice.
     */
    public void postLinkCode(boolean isDpad, final LoginData.LoginDataWithCode loginData, RetrofitMigrationCallback<LoginResponseData> callback) {
        Call<LoginResponseData> call = api.postLinkCode(isDpad ? "stb" : "android", loginData);
        asyncRequest(call, callback);
    }

    public void postSecurityCode(boolean isDpad, final LoginData.LoginDataWithSecurityCode loginData, RetrofitMigrationCallback<LoginResponseData> callback) {
        Call<LoginResponseData> call = api.postSecurityCode(isDpad ? "stb" : "android", loginData);
        asyncRequest(call, callback);
    }

    public void postUsrPsw(boolean isDpad, final LoginData.LoginDataWithUsrPsw loginData, RetrofitMigrationCallback<LoginResponseData> callback) {
        Call<LoginResponseData> call = api.postCode(isDpad ? "stb" : "android", loginData);
        asyncRequest(call, callback);
    }

    /**
     * Sent without a callback, so the outcome of sending the log is not reported.
     */
    public void postLog(String data) {
        asyncRequest(api.sendLog(data), null);
    }

    public void logout(final RetrofitMigrationCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.logout();
        asyncRequest(call, callback);
    }

    public void getApiVersion(RetrofitMigrationCallback<ApiVersion> callback) {
        asyncRequest(api.getApiVersion(), callback);
    }

    /**
     * Delegates the whole login sequence to LoginReq, handing over the current API, the shared
     * mapper and this engine.
     */
    public void doLogin(boolean isDPad, final LoginData data, final RetrofitMigrationCallback<UserData> onLoginDefault) throws TordanorLoginException {
        LoginReq.login(isDPad, data, api, mapper, this, onLoginDefault);
    }

    public void getToAMessage(RetrofitMigrationCallback<AnnouncementList> callback) {
        asyncRequest(api.getToAMessage(), callback);
    }

    public void sendToAMessage(final ToAAccept data, RetrofitMigrationCallback<ResponseBody> callback) {
        asyncRequest(api.sendToAMessage(data), callback);
    }

    /**
     * Sent without a callback; success or failure goes unnoticed by the caller.
     */
    public void continueSession() {
        asyncRequest(api.continueSession(), null);
    }

    public void sendThemeMessage(String message) {
        asyncRequest(api.sendThemeMessage(message), null);
    }

    /**
     * Called after a successful login from within the package. Each cookie in the store overwrites
     * cookieStr, so only the last one listed is kept, and with no cookies the previous string
     * stays. A null data sets the user timezone to null.
     */
    void onLoginSuccessResponse(UserData data) {
        List<HttpCookie> cooky = cookieManager.getCookieStore().getCookies();
        Log.d("RequestEngine ", "onLoginSuccessResponse  cookies " + cooky.size());
        for (HttpCookie h : cooky) {
            Log.d(NETWORK_TAG, "" + h.getName());
            Log.d("TAG", "" + h.getName());
            cookieStr = h.toString();
        }

        UtilsCore.setAppUserTimezone(data != null ? data.getTimezone() : null);
    }

    /**
     * Blocking channel lists; these and the callback overloads below only pass the current API on
     * to ChannelReq.
     */
    List<RadioChannel> getRadioChannelList(long categoryId, MediaStatisticsType statisticsType, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return ChannelReq.getRadioChannelList(api, categoryId, statisticsType, globOnLoadListener);
    }

    List<TVChannel> getTVChannelList(long categoryId, MediaStatisticsType statisticsType, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return ChannelReq.getTVChannelList(api, categoryId, statisticsType, globOnLoadListener);
    }

    public void getRadioChannelList(long categoryId, MediaStatisticsType statisticsType, RetrofitMigrationCallback<List<RadioChannel>> callback) {
        ChannelReq.getRadioChannelList(api, categoryId, statisticsType, callback);
    }

    public void getTVChannelList(long categoryId, MediaStatisticsType statisticsType, RetrofitMigrationCallback<List<TVChannel>> callback) {
        ChannelReq.getTVChannelList(api, categoryId, statisticsType, callback);
    }

    public void getTVChannelListIds(RetrofitMigrationCallback<List<BaseEntity>> callback) {
        ChannelReq.getTVChannelListIds(api, callback);
    }

    public void getTVChannelListIds(long categoryId, RetrofitMigrationCallback<List<BaseEntity>> callback) {
        ChannelReq.getTVChannelListIds(api, callback, categoryId);
    }

    /**
     * Enqueues the playback-URL request and also returns the built Request so the caller can read
     * its URL and headers; the call is already under way when this returns.
     */
    public Request getChannelURL(final long id, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getChannelURL(id);
        asyncRequest(call, callback);
        return call.request();
    }

    /**
     * Blocking form of the catch-up programme fetch; it throws on transport failure or on non-2xx
     * answers.
     */
    public BaseResponseData<List<CatchUpProgramme>> getCatchUpsPrograms(long channelID, long catchUpID, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Call<BaseResponseData<List<CatchUpProgramme>>> call = api.getCatchUpPrograms(channelID, catchUpID);
        return syncRequest(call, onResponseListener);
    }


    /**
     * Follows the same pattern as getChannelURL, enqueueing first and then returning the built
     * Request; the body object carries the rewind parameters.
     */
    public Request getChannelRewindURL(long id, RetrofitMigrationCallback<RewindResponseDataItem> urlRewindLoadCallBack, RewindRequestChannelUrlBody rewindRequestChannelUrlBody) {
        Call<RewindResponseDataItem> call = api.getRewindChannelURL(id, rewindRequestChannelUrlBody);
        asyncRequest(call, urlRewindLoadCallBack);
        return call.request();
    }

    Map<String, List<Programme>> getEpg(List<TVChannel> channels, long dateFrom, long dateTo, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return EpgReq.getEpg(api, channels, dateFrom, dateTo, globOnLoadListener);
    }

    public void getEpg(List<TVChannel> channels, long dateFrom, long dateTo, RetrofitMigrationCallback<Map<String, List<Programme>>> callback) {
        EpgReq.getEpg(api, channels, dateFrom, dateTo, callback);
    }

    /**
     * Passes the engine itself rather than only the API to ChannelsWithProgrammesReq.
     */
    public void getChannelWithProgrammes(long ids, long dateFrom, long dateTo, SyncCallback<Map<Integer, TVChannel>> callback, OnResponseListener onResponseListener) {
        ChannelsWithProgrammesReq.getChannelsMapWithProgrammes(this, ids, dateFrom, dateTo, callback, onResponseListener);
    }

    public Map<Integer, TVChannel> getChannelsMapWithProgrammes(Set<TVChannel> channels, long dateFrom, long dateTo, OnResponseListener globOnLoadListener) {
        return ChannelsWithProgrammesReq.getChannelsMapWithProgrammes(this, channels, dateFrom, dateTo, globOnLoadListener);
    }

    /**
     * Uses the same channel-URL endpoint as getChannelURL but does not hand back the Request.
     */
    public void getRadioChannelURL(final long id, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getChannelURL(id);
        asyncRequest(call, callback);
    }

    /**
     * xIdHeader goes to the API call along with the stats.
     */
    public void sendStatistic(Collection<Stat> stats, RetrofitMigrationCallback<Void> callback, String xIdHeader) {
        Call<Void> call = api.sendStatistic(stats, xIdHeader);
        asyncRequest(call, callback);
    }

    /**
     * Passes category 0 for the overload without a category.
     */
    public void getPopularVod(RetrofitMigrationCallback<List<Vod>> cb) {
        VodReq.getPopularVod(api, 0L, cb);
    }

    public void getPopularVod(long categoryId, RetrofitMigrationCallback<List<Vod>> cb) {
        VodReq.getPopularVod(api, categoryId, cb);
    }

    public void getVod(long category, int cnt, int limit, RetrofitMigrationCallback<Content<Vod>> cb) {
        VodReq.getVod(api, category, cnt, limit, cb);
    }

    public void getVodIds(RetrofitMigrationCallback<List<BaseEntity>> cb) {
        VodReq.getVodIds(api, cb);
    }

    public Content<Vod> getVod(String search, int cnt, int limit, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return VodReq.getVod(api, search, cnt, limit, globOnLoadListener);
    }

    public Content<Vod> getVod(long category, int cnt, int limit, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return VodReq.getVod(api, category, cnt, limit, globOnLoadListener);
    }

    /**
     * The log records only whether a session cookie string exists, never its value.
     */
    public Request getVodURL(final long id, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getVodURL(id);
        Log.d("ReqEng", " sessionID set: " + !engine.getCookieStr().isEmpty());
        asyncRequest(call, callback);
        return call.request();
    }

    public void markVODAsWatched(Long vodID, RetrofitMigrationCallback<String> callback) {
        Call<String> call = api.markVODAsWatched(vodID);
        asyncRequest(call, callback);
    }

    public Request getVodTrailerURL(long id, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getVodTrailerURL(id);
        asyncRequest(call, callback);
        return call.request();
    }

    public void getCatchUpChannels(RetrofitMigrationCallback<List<TVChannel>> callback) {
        Call<List<TVChannel>> call = api.getCatchUpChannels();
        asyncRequest(call, callback);
    }

    public void getCatchUpsHelpers(final long channelId, RetrofitMigrationCallback<List<CatchupHelper>> callback, String xIdHeader) {
        Call<List<CatchupHelper>> call = api.getCatchUpsHelpers(channelId, xIdHeader);
        asyncRequest(call, callback);
    }

    public void getCatchUpProgramsUrl(long channelId, long catchUpId, long programId, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getCatchUpProgramsUrl(channelId, catchUpId, programId);
        asyncRequest(call, callback);
    }

    public void getCatchUps(final RetrofitMigrationCallback<BaseResponseData<List<CatchUp>>> callback) {
        Call<BaseResponseData<List<CatchUp>>> call = api.getCatchUps();
        asyncRequest(call, callback);
    }

    public void getCatchUpsPrograms(long channelID, long catchUpID, RetrofitMigrationCallback<BaseResponseData<List<CatchUpProgramme>>> callback) {
        Call<BaseResponseData<List<CatchUpProgramme>>> call = api.getCatchUpPrograms(channelID, catchUpID);
        asyncRequest(call, callback);
    }

    public void getAccount(RetrofitMigrationCallback<UserAccount> cb) {
        Log.d("RequestEngine", " getAccount  cookie set: " + !cookieStr.isEmpty());
        Call<UserAccount> call = api.getAccount();
        Log.d("RequestEngine", "getAccount callRequest" + call.request() + call.request().headers());
        asyncRequest(call, cb);
    }

    /**
     * Goes to the weather client, which is unaffected by redirect and carries no session cookie.
     */
    public void getWeather(String latitude, String longitude, WeatherUnit weatherUnit, RetrofitMigrationCallback<Weather> callback) {
        WeatherReq.weather(weatherApi, latitude, longitude, weatherUnit, callback);
    }

    public void getVodCategories(RetrofitMigrationCallback<List<Category>> callback) {
        Call<List<Category>> call = api.getVocCategories();
        asyncRequest(call, callback);
    }

    public void getTVCategories(RetrofitMigrationCallback<List<Category>> callback) {
        Call<List<Category>> call = api.getTVCategories();
        asyncRequest(call, callback);
    }

    public void getRadioCategories(RetrofitMigrationCallback<List<Category>> callback) {
        Call<List<Category>> call = api.getRadioCategories();
        asyncRequest(call, callback);
    }

    /**
     * Runs on the speed-test client, which has no retry interceptor and no session cookie header.
     */
    public void getLatency(RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = speedTestApi.getLatency();
        asyncRequest(call, result);
    }

    /**
     * Wraps the name in a BaseNamedEntity, which becomes the request body.
     */
    public void createProfile(String profileName, RetrofitMigrationCallback<BaseResponseData<BaseEntity>> profileCreatingCallback) {
        BaseNamedEntity baseNamedEntity = new BaseNamedEntity();
        baseNamedEntity.setName(profileName);
        Call<BaseResponseData<BaseEntity>> call = api.createProfile(baseNamedEntity);
        asyncRequest(call, profileCreatingCallback);
    }

    public void getProfiles(RetrofitMigrationCallback<BaseResponseData<List<DeviceProfile>>> callback) {
        Call<BaseResponseData<List<DeviceProfile>>> call = api.getProfiles();
        asyncRequest(call, callback);
    }

    public void getProfile(int profileId, RetrofitMigrationCallback<BaseResponseData<DeviceProfile>> callback) {
        Call<BaseResponseData<DeviceProfile>> call = api.getProfile(profileId);
        asyncRequest(call, callback);
    }

    public void getActiveProfile(RetrofitMigrationCallback<BaseResponseData<DeviceProfile>> callback) {
        Call<BaseResponseData<DeviceProfile>> call = api.getActiveProfile();
        asyncRequest(call, callback);
    }

    public void updateProfile(DeviceProfile amendedProfile, RetrofitMigrationCallback<ResponseBody> callback) {
        // Narrows the profile id to int for the call, so it must lie within int range; the whole
        // profile is sent as well.
        Call<ResponseBody> call = api.updateProfile((int) amendedProfile.getId(), amendedProfile);
        asyncRequest(call, callback);
    }

    public void activateProfile(int profileId, RetrofitMigrationCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.activateProfile(profileId);
        asyncRequest(call, callback);
    }

    public void makeProfileDefault(int profileId, RetrofitMigrationCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.makeProfileDefault(profileId);
        asyncRequest(call, callback);
    }

    public void deleteProfile(int profileId, RetrofitMigrationCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.deleteProfile(profileId);
        asyncRequest(call, callback);
    }

    public void getLibraryRecords(final FilterRequest filterRequestData, RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>> callback) {
        Call<BaseResponseData<Content<LibraryRecord>>> call = api.getLibraryRecords(filterRequestData);
        asyncRequest(call, callback);
    }

    /**
     * Builds and runs the same call as the blocking getLibraryRecords below.
     */
    public BaseResponseData<Content<LibraryRecord>> getLibraryRecordss(final FilterRequest filterRequestData, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Call<BaseResponseData<Content<LibraryRecord>>> call = api.getLibraryRecords(filterRequestData);
        return syncRequest(call, onResponseListener);
    }

    public BaseResponseData<Content<LibraryRecord>> getLibraryRecords(final FilterRequest filterRequestData, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Call<BaseResponseData<Content<LibraryRecord>>> call = api.getLibraryRecords(filterRequestData);
        return syncRequest(call, onResponseListener);
    }

    public void getLibraryRecord(int recordId, RetrofitMigrationCallback<BaseResponseData<LibraryRecord>> callback) {
        Call<BaseResponseData<LibraryRecord>> call = api.getLibraryRecord(recordId);
        asyncRequest(call, callback);
    }

    /**
     * Like getChannelURL, it enqueues the call and returns the built Request.
     */
    public Request getLibraryRecordURL(final long recordId, RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> callback) {
        Call<BaseResponseData<PlaybackUrl>> call = api.getLibraryRecordUrl(recordId);
        Log.d("ReqEng", " sessionID set: " + !engine.getCookieStr().isEmpty());
        asyncRequest(call, callback);
        return call.request();
    }

    public void startProgrammeRecord(int channelId, long startSeconds, long endSeconds, RetrofitMigrationCallback<BaseResponseData<BaseEntity>> resultCallback) {
        Call<BaseResponseData<BaseEntity>> call = api.startProgrammeRecord(channelId, startSeconds, endSeconds);
        asyncRequest(call, resultCallback);
    }

    public void startProgrammeRecord(int channelId, int catchUpId, int programmeId, RetrofitMigrationCallback<BaseResponseData<BaseEntity>> resultCallback) {
        Call<BaseResponseData<BaseEntity>> call = api.startProgrammeRecord(channelId, catchUpId, programmeId);
        asyncRequest(call, resultCallback);
    }

    /**
     * Sends all records in one request, with LibraryReq turning the list into a single ids string.
     */
    public void sendRemoveRecordsRequest(List<LibraryRecord> recordList, RetrofitMigrationCallback<ResponseBody> result) {
        String recordsIds = LibraryReq.Companion.createRecordsIdsList(recordList);
        Call<ResponseBody> call = api.deleteLibraryRecords(recordsIds);
        asyncRequest(call, result);
    }

    public void sendRemoveRecordsRequest(long id, RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = api.deleteLibraryRecord(id);
        asyncRequest(call, result);
    }

    public void getSessionHash(RetrofitMigrationCallback<InfoHashDebug> result) {
        Call<InfoHashDebug> call = api.getSessionHash();
        asyncRequest(call, result);
    }

    /**
     * Fetched through the speed-test client, on the same host as the main API.
     */
    public void getTextForSpeed(RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = speedTestApi.getTextForSpeed();
        asyncRequest(call, result);
    }

    public void emulate503(RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = api.debugEmulate503();
        asyncRequest(call, result);
    }

    /**
     * Blocking variant that prints any I/O or server error and returns null, so a null result
     * covers both a failure and an empty body.
     */
    public ResponseBody emulate503() {
        Call<ResponseBody> call = api.debugEmulate503();
        ResponseBody body = null;
        try {
            body = syncRequest(call, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TordanorServerException e) {
            e.printStackTrace();
        }
        return body;
    }

    public void debugAuth(DebugAuth Body, RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = api.debugAuth(Body);
        asyncRequest(call, result);
    }

    /**
     * Blocking variant with the same null-on-error behaviour as the blocking emulate503.
     */
    public ResponseBody debugAuth(DebugAuth Body) {
        Call<ResponseBody> call = api.debugAuth(Body);
        ResponseBody body = null;
        try {
            body = syncRequest(call, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TordanorServerException e) {
            e.printStackTrace();
        }
        return body;
    }
}
