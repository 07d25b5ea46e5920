/*
 * Logs a device in to the backend. It gathers the device identity (MAC address, quasi serial
 * number and auth code) into a LoginData and posts it. On success it saves the credentials and
 * user data, creates a default profile if the account has none, and then either shows the
 * terms-of-agreement screen or notifies the observer and moves to the main screen. An entered link
 * code or username/password, plus the provider identifier, are written to the "Shared_Pref"
 * preferences and wrapped in a LoginStrategy that can send a follow-up request or reopen the init
 * activity. The Retrofit callback fields (loginResponse, codeCallBack, profileCreatingCallback,
 * toaResponse) read the instance fields loginData, loginStrategy and moveToMainMenu, so each login
 * call sets these before its response arrives.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.network.NetworkUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.qatools.QAUtils;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

import retrofit2.Response;

public class LogInUtil {
    /**
     * Intent extra keys that the startInit overloads put for the init activity.
     * KEY_IS_SERIAL_NUMBER_GENERATE carries the flag that asks for a freshly generated serial.
     */
    public static final String KEY_ENTERED_AUTH_LINK_CODE = "KEY_ENTERED_AUTH_LINK_CODE";
    public static final String KEY_ENTERED_AUTH_USR = "KEY_ENTERED_AUTH_USR";
    public static final String KEY_ENTERED_AUTH_PSW = "KEY_ENTERED_AUTH_PSW";
    public static final String KEY_ENTERED_PROVIDER_IDENTIFIER = "KEY_ENTERED_PROVIDER_IDENTIFIER";
    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";

    /**
     * Server result codes are kept as strings so they can be compared directly with error code
     * strings, as in isItNeededShowChangeProviderButton.
     */
    public static final String RESULT_CODE_202 = "202";

    /**
     * Used only inside a log message in codeCallBack, next to the EC03 branch.
     */
    private static final String RESULT_CODE_204 = "204";

    private static final String RESULT_CODE_404 = "404";
    private static final String RESULT_CODE_405 = "405";
    private static final String RESULT_CODE_500 = "500";
    public static final String RESULT_CODE_503 = "503";

    public static final String RESULT_CODE_401 = "401";
    public static final String RESULT_CODE_403 = "403";

    private static final String HEADER_LOCATION = "Location";

    /**
     * Matches each single colon or hyphen, the separators found in textual MAC addresses.
     */
    private static final java.util.regex.Pattern MAC_ADDRESS_REPLACE_PATTERN = Pattern.compile("[:-]");
    /**
     * Matches runs of zero or more whitespace characters.
     */
    private static final java.util.regex.Pattern SERIAL_NUMBER_REPLACE_PATTERN = Pattern.compile("\\s*");
    /**
     * Recorded as the MAC address type when getLoginData reads the MAC from the device. It is
     * replaced by GENERATED_MAC_ADDRESS_TYPE when that read yields null and the MAC is derived
     * from the serial instead.
     */
    static final String HARDWARE_NETWORK_MAC_ADDRESS_TYPE = "eth0";
    private static final String GENERATED_MAC_ADDRESS_TYPE = "generatedFromSerial";

    private AppTordanor appTordanor;
    /**
     * Device login data from the most recent loginSimple or logInWithSecurityCod call. The next
     * loginSimple passes it to getLoginData as the base, loginSuccess saves it, and the error
     * callbacks hand it on for relogin.
     */
    private LoginData loginData;
    /**
     * Set only after a login request has gone out with a link code, credentials or a security
     * code. A plain logIn() with no code or credentials leaves the strategy from an earlier call
     * in place, and loginFailure and codeCallBack may then use it.
     */
    private LoginStrategy loginStrategy;
    private Context context;

    /**
     * Null unless the three-argument constructor was used; every use checks for null first.
     */
    private LoginObserver loginObserver;

    /**
     * One implementation per kind of entered credential. getLoginData supplies the data for
     * relogin errors, sendRequest posts it with codeCallBack, and startInit reopens the init
     * activity with the entered values.
     */
    private interface LoginStrategy {
        LoginData getLoginData();

        void sendRequest();

        void startInit();
    }

    private class LoginStrategyCode implements LoginStrategy {
        private LoginData.LoginDataWithCode loginDataWithCode;

        /**
         * Built from the outer loginData, so it must be created after loginSimple has filled that
         * field; the device fields set by getLoginData then travel with the link code.
         */
        LoginStrategyCode(String linkCode, String providerIdentifier) {
            loginDataWithCode = new LoginData.LoginDataWithCode(loginData);
            loginDataWithCode.setLinkCode(linkCode);
            loginDataWithCode.setProviderId(providerIdentifier);

        }

        @Override
        public void sendRequest() {
            // The TV-box check is passed to every RequestEngine call as the isDpad flag.
            boolean isDpad = UtilsCore.isDeviseTVBox(context);
            RequestEngine.getInstance(appTordanor).postLinkCode(isDpad, this.loginDataWithCode, codeCallBack);
        }

        @Override
        public void startInit() {
            // Always requests serial regeneration, so the init activity is started with
            // KEY_IS_SERIAL_NUMBER_GENERATE set to true.
            startCodeInitWithSerialNumberRegenerate(context, loginDataWithCode);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithCode;
        }
    }

    public interface LoginObserver {
        void onLoginSuccess();
    }

    private class LoginStrategyUsrPsw implements LoginStrategy {
        private LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw;


        /**
         * Like the link-code strategy, this depends on loginData already holding the device fields
         * from loginSimple.
         */
        LoginStrategyUsrPsw(String usr, String psw, String providerIdentifier) {
            loginDataWithUsrPsw = new LoginData.LoginDataWithUsrPsw(loginData);
            loginDataWithUsrPsw.setUserName(usr);
            loginDataWithUsrPsw.setPassword(psw);
            loginDataWithUsrPsw.setProviderId(providerIdentifier);
        }

        @Override
        public void sendRequest() {
            boolean isDpad = UtilsCore.isDeviseTVBox(context);
            RequestEngine.getInstance(appTordanor).postUsrPsw(isDpad, this.loginDataWithUsrPsw, codeCallBack);
        }


        @Override
        public void startInit() {
            // Reopens the init activity with the entered username, password and provider id, and
            // asks for a regenerated serial.
            startUsrPswInitWithSerialNumberRegenerate(context, loginDataWithUsrPsw);
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithUsrPsw;
        }
    }


    /**
     * The security-code request itself is posted directly by logInWithSecurityCod. sendRequest and
     * startInit here do nothing, so a retry in loginFailure or an EC03 reply in codeCallBack sends
     * no further request and opens no screen for this kind of login.
     */
    private class LoginStrategySecurityCode implements LoginStrategy {
        private LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode;

        LoginStrategySecurityCode(LoginData.LoginDataWithSecurityCode loginDataWithUsrPsw) {
            this.loginDataWithSecurityCode = loginDataWithUsrPsw;
        }

        @Override
        public void sendRequest() {
        }

        @Override
        public void startInit() {
        }

        @Override
        public LoginData getLoginData() {
            return loginDataWithSecurityCode;
        }
    }


    public LogInUtil(AppTordanor appTordanor, Context context, LoginObserver loginObserver) {
        this(appTordanor, context);
        this.loginObserver = loginObserver;
    }

    /**
     * Without an observer, a successful login only moves to the main screen, and only when
     * moveToMainMenu is true.
     */
    public LogInUtil(AppTordanor appTordanor, Context context) {
        this.appTordanor = appTordanor;
        this.context = context;
    }

    /**
     * Defaults to true. Once logIn(boolean) sets it, the value stays for every later call on this
     * instance. onActiveProfileIsConnected reads it, and toaResponse passes it to the terms
     * screen.
     */
    private boolean moveToMainMenu = true;

    public void logIn(boolean moveToMainMenu) {
        this.moveToMainMenu = moveToMainMenu;
        logIn();
    }

    /**
     * Passes true, so getLoginData discards the stored serial, builds a new quasi serial and saves
     * it before the request is sent.
     */
    public void loginWithSerialNumberRegenerate(@Nullable String linkCode, @Nullable String usr, @Nullable String psw, @Nullable String providerIdentifier) {
        logIn(linkCode, usr, psw, providerIdentifier, true);
    }

    public void login(@Nullable String linkCode, @Nullable String usr, @Nullable String psw, @Nullable String providerIdentifier) {
        logIn(linkCode, usr, psw, providerIdentifier, false);
    }

    /**
     * Re-login without a code or credentials. The provider id is read from preferences only on
     * non-TV devices; on a TV box it stays null. The private logIn writes these nulls to
     * preferences, which removes any stored link code, username and password.
     */
    public void logIn() {
        String providerIdentifier = null;
        if (!UtilsCore.isDeviseTVBox(context)) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
            providerIdentifier = prefs.getString("PREFS_PROVIDER_IDENTIFIER", null);
        }
        logIn(null, null, null, providerIdentifier, false);
    }

    /**
     * A stored security code takes priority. Otherwise the stored link code or credentials are
     * replayed through login, which also clears PREFS_SECURITYCODE.
     */
    void loginEc13() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
        String securityCod = prefs.getString("PREFS_SECURITYCODE", null);
        Log.d("Sec", " get securityCode");
        if (securityCod != null) {
            logInWithSecurityCod(securityCod);
        } else {
            String linkCode = prefs.getString("PREFS_LINKCODE", null);
            String password = prefs.getString("PREFS_PASSWORD", null);
            String username = prefs.getString("PREFS_USERNAME", null);
            String providerIdentifier = prefs.getString("PREFS_PROVIDER_IDENTIFIER", null);
            login(linkCode, username, password, providerIdentifier);
        }
    }

    /**
     * Builds fresh device data with no base and no regeneration. The code is stored so that
     * loginEc13 can reuse it, and the request goes straight out through postSecurityCode with
     * codeCallBack. Unlike the other paths, there is no network check and no doLogin call.
     */
    public void logInWithSecurityCod(String securityCod) {
        loginData = getLoginData(context.getApplicationContext(), null,  false);
        LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode = new LoginData.LoginDataWithSecurityCode(loginData);
        loginDataWithSecurityCode.setSecurityCode(securityCod);
        loginStrategy = new LoginStrategySecurityCode(loginDataWithSecurityCode);

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        Log.d("Sec", " put securityCode");
        editor.putString("PREFS_SECURITYCODE", securityCod);
        editor.apply();

        boolean isDpad = UtilsCore.isDeviseTVBox(context);
        RequestEngine.getInstance(appTordanor).postSecurityCode(isDpad, loginDataWithSecurityCode, codeCallBack);
    }

    /**
     * The entered values are written to preferences first, and the stored security code is
     * cleared, before any validation. For example, on NoraGo with provider id "" and usr "a",
     * isCorrectPID fails and the no-PID error is shown without a request. If the code, usr and psw
     * are all null, that check is skipped and the plain login goes ahead unless the PID is
     * blacklisted.
     */
    private void logIn(@Nullable String linkCode, @Nullable String usr, @Nullable String psw, @Nullable String providerIdentifier, boolean isSerialNumberGenerate) {
        Log.d("LoginUtil", "login(...) for tag okhtt");
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);

        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREFS_LINKCODE", linkCode);
        editor.putString("PREFS_PASSWORD", psw);
        editor.putString("PREFS_USERNAME", usr);
        editor.putString("PREFS_PROVIDER_IDENTIFIER", providerIdentifier);
        editor.putString("PREFS_SECURITYCODE", null);
        Log.d("Sec", " put securityCode null ");
        editor.apply();

        // The application context supplies the app mode here; the appTordanor field is not
        // consulted for this.
        final AppTordanor appTordanor = (AppTordanor) context.getApplicationContext();
        if (appTordanor.isNoraGo() && !isCorrectPID(providerIdentifier) && (linkCode != null || usr != null || psw != null)) {
            ErrorHandler.showNoPidError(appTordanor, context);
        } else if (appTordanor.isNoraGo() && BlackListCrutch.isPidInBlackList(appTordanor.getApplicationID(), providerIdentifier)) {
            ErrorHandler.showWrongPidError(appTordanor, context);
        } else if (loginSimple(isSerialNumberGenerate, providerIdentifier)) {
            // A link code takes precedence over credentials. A username without a password, or the
            // reverse, sets no new strategy.
            if (linkCode != null) {
                this.loginStrategy = new LoginStrategyCode(linkCode, providerIdentifier);
            } else if (usr != null && psw != null) {
                this.loginStrategy = new LoginStrategyUsrPsw(usr, psw, providerIdentifier);
            }
        }
    }

    /**
     * A null or empty id fails; an id made only of whitespace passes.
     */
    private boolean isCorrectPID(@Nullable String providerIdentifier) {
        return providerIdentifier != null && !providerIdentifier.isEmpty();
    }

    /**
     * Returns false only when there is no network. It still returns true after a
     * TordanorLoginException has been caught and shown, so the caller then sets a strategy anyway.
     */
    private boolean loginSimple(boolean isSerialNumberGenerate, String providerIdentifier) {
        boolean result;

        if (NetworkUtils.isNetworkAvailable(context)) {
            // The previous loginData is the base, so the fields it carries feed into the new data;
            // the provider id is then overridden by the argument. That override matters on a TV
            // box, where getLoginData leaves the provider id null.
            loginData = LogInUtil.getLoginData(context.getApplicationContext(), this.loginData, isSerialNumberGenerate);
            loginData.setProviderId(providerIdentifier);
            try {
                boolean isDpad = UtilsCore.isDeviseTVBox(context);
                RequestEngine.getInstance(appTordanor).doLogin(isDpad, loginData, loginResponse);
            } catch (TordanorLoginException e) {
                e.printStackTrace();
                ErrorHandler.showSimpleError(this.appTordanor, this.context, "No login data!");
            }

            result = true;

        } else {
            ErrorHandler.showSimpleError(appTordanor, context, context.getString(R.string.error_text_no_network_connection));
            result = false;
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against EC12, EC10, EC06, EC21 and the no-PID and wrong-PID
     * codes.
     */
    public static boolean isItNeededShowUserLoginCredentialsFields(@NonNull String ecCode) {
        if (ecCode.equals(BaseResponseData.ErrorCode.EC12.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.EC06.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.EC21.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.ERROR_NO_PID.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.ERROR_PID_IS_WRONG.getCode())) return true;
        return false;
    }

    /**
     * True for EC11 or for the HTTP codes 500, 503, 404 and 405 held as strings.
     */
    public static boolean isItNeededShowChangeProviderButton(@NonNull String ecCode) {
        if (ecCode.equals(BaseResponseData.ErrorCode.EC11.getCode())
                || ecCode.equals(LogInUtil.RESULT_CODE_500)
                || ecCode.equals(LogInUtil.RESULT_CODE_503)
                || ecCode.equals(LogInUtil.RESULT_CODE_404)
                || ecCode.equals(LogInUtil.RESULT_CODE_405)) return true;
        return false;
    }

    /**
     * EC55 must match exactly, while the no-network code is compared ignoring case.
     */
    public static boolean isItNeededHideUserLoginCredentialsFieldsCheck(@NonNull String ecCode) {
        return ecCode.equals(BaseResponseData.ErrorCode.EC55.getCode())
                || ecCode.equalsIgnoreCase(BaseResponseData.ErrorCode.ERROR_NO_NETWORK.getCode());
    }

    /* ----- GET LOGIN DATA Part */

    private static LoginData getLoginData(Context context, @Nullable LoginData loginData, boolean isSerialNumberIsGenerated) {
        // Combines a base copy with the device identity stored in preferences, rebuilds that
        // identity when part of it is missing or regeneration is requested, and attaches the model
        // and auth code.
        LoginData loginDataFromDevice;
        // Starting from the base copies over the fields that are not set below.
        if (loginData != null) {
            loginDataFromDevice = new LoginData(loginData);
        } else {
            loginDataFromDevice = new LoginData();
        }

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);

        // The stored MAC and serial are reused as a pair for as long as both are present.
        String macAddress = prefs.getString("Device_Gen_MacAddress", null);
        String serialNumber = prefs.getString("Device_Gen_Serial", null);
        String macAddressType = prefs.getString("PREFS_DEVICE_MAC_ADDRESS_TYPE", null);
        String serialNumberType = prefs.getString("PREFS_SERIAL_NUMBER_TYPE", null);
        String versionSerialNumberType = prefs.getString("PREFS_VERSION_SERIAL_NUMBER_TYPE", null);
        String providerIdentifier = null;
        if (!UtilsCore.isDeviseTVBox(context)) {
            providerIdentifier = prefs.getString("PREFS_PROVIDER_IDENTIFIER", null);
        }
        // When nothing is stored, algorithm 1 is used. The value is passed to getMacAddress and
        // recorded in the data.
        int algorithm = prefs.getInt("PREFS_IS_NEW_SERIAL_ALGORITHM", 1);

        // Nulling the serial forces the rebuild branch below, which also re-reads the MAC and
        // resets both type fields.
        if (isSerialNumberIsGenerated) {
            serialNumber = null;
        }

        // Only logs; older stored values are still used unless the rebuild branch runs.
        if (!"1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate".equals(versionSerialNumberType)) {
            Log.e("KEY", "User has old serial number algorithm");
        }

        if (macAddress == null || serialNumber == null) {
            macAddressType = HARDWARE_NETWORK_MAC_ADDRESS_TYPE;
            versionSerialNumberType = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate";
            macAddress = UtilsCore.getMacAddress(algorithm);
            Log.d("MAC", "MAC " + macAddress);
            String androidID = UtilsCore.getAndroidId(context);

            if (isSerialNumberIsGenerated) {
                serialNumber = UtilsCore.generateQuasiSerialNumber();
                serialNumberType = "generateQuasiSerialNumber";
            } else {
                Context appContext = context.getApplicationContext();
                // A launcher app takes its serial from getSerialForLauncher. Any other app derives
                // it from the Android ID and the MAC read just above.
                if (appContext instanceof AppTordanor && ((AppTordanor) appContext).isLauncher()) {
                    serialNumber = UtilsCore.getSerialForLauncher();
                    serialNumberType = "getQuasiSerialNumberForLauncher";
                } else {
                    serialNumber = UtilsCore.getQuasiSerialFromHardware(androidID, macAddress);
                    serialNumberType = "getQuasiSerialNumberFromHardware";
                }

                // If hardware derivation yields nothing, a random serial is generated and the flag
                // is set, so the result is saved at the end.
                if (serialNumber == null) {
                    serialNumber = UtilsCore.generateQuasiSerialNumber();
                    serialNumberType = "generateQuasiSerialNumber";
                    isSerialNumberIsGenerated = true;
                }
            }

            // If the MAC could not be read, it is derived from the serial's hashCode, so the same
            // serial always gives the same generated MAC.
            if (macAddress == null) {
                macAddressType = GENERATED_MAC_ADDRESS_TYPE;
                macAddress = UtilsCore.generateMacAddress(serialNumber.hashCode());
            }
        }

        Log.d("MAC", "MAC " + macAddress);

        loginDataFromDevice.setSerialNumber(serialNumber);
        loginDataFromDevice.setMacAddress(macAddress);
        loginDataFromDevice.setMacAddressType(macAddressType);
        loginDataFromDevice.setSerialNumberType(serialNumberType);
        loginDataFromDevice.setProviderId(providerIdentifier);
        loginDataFromDevice.setVersionSerialNumberType(versionSerialNumberType);
        loginDataFromDevice.setAlgorithmUsed(algorithm);
        loginDataFromDevice.setModel(Build.MODEL);

        // Non-TV devices get an auth code computed from the upper-cased serial and MAC and the
        // current time, so it changes with every call. TV boxes get an empty auth code.
        if (!UtilsCore.isDeviseTVBox(context)) {
            String auth = AuthUtil.getAuthCode(serialNumber.toUpperCase(), macAddress.toUpperCase(), System.currentTimeMillis());
            loginDataFromDevice.setAuthCode(auth);
        } else {
            loginDataFromDevice.setAuthCode("");
        }
        // Only generated identities are saved here. A hardware-derived one is saved later by
        // loginSuccess.
        if (isSerialNumberIsGenerated) {
            UtilsCore.saveLoginCredentials(context, loginDataFromDevice);
        }
        return loginDataFromDevice;
    }


    /**
     * Uses no base and no regeneration, but can still save credentials when the fallback
     * generation in the private overload runs.
     */
    public static LoginData getLoginData(Context context) {
        QAUtils.CrashLoggerUtils.log(" LogInUtil: getLoginData ");
        return getLoginData(context, null, false);
    }

    /**
     * When the user data carries a ToA, the announcements are requested and true is returned, so
     * the caller skips the success notification and toaResponse takes over.
     */
    private boolean termsOfAgreementCheckIfNeeded(UserData responseDate) {
        boolean tossIsShow = false;
        if (responseDate.getToa() != null) {
            RequestEngine.getInstance(appTordanor).getToAMessage(toaResponse);
            tossIsShow = true;
        }
        return tossIsShow;
    }

    /**
     * For when login success
     */

    private void loginSuccess(UserData responseDate) {
        Log.d("TAG", "Success from InitActivity");
        Log.d("LoginUtil", "loginSuccess(...) (for tag okhtt)");

        // Saves the outer loginData, which holds the device fields, together with the user data.
        // This happens before profile handling, so it is stored whichever way the next step goes.
        UtilsCore.saveLoginCredentials(context, loginData);
        UtilsCore.saveUserData(context, responseDate);
        QAUtils.onGetAccountData(responseDate);
        profileCreateIfNeeded(responseDate);
    }

    /**
     * Final success step, reached directly or after a profile is created. The observer and the
     * main-screen move run only when no ToA screen is due.
     */
    private void onActiveProfileIsConnected(UserData responseDate) {
        boolean isToaNeedToShow = termsOfAgreementCheckIfNeeded(responseDate);
        if (!isToaNeedToShow) {    //ToA if needed
            if (loginObserver != null) {
                loginObserver.onLoginSuccess();
            }
            if (this.moveToMainMenu) {
                UtilsCore.moveToMainScreen(context, appTordanor);
            }
        }
    }

    private void profileCreateIfNeeded(UserData responseDate) {
        Log.d("LoginUtil", "profileCreateIfNeeded(...) (for tag okhtt)");
        // When the account has no profile id, one is created with the default name. The user data
        // is parked on the shared callback, which resumes at onActiveProfileIsConnected; a second
        // pending creation on this instance would replace it.
        if (responseDate.getProfileId() != null) {
            onActiveProfileIsConnected(responseDate);

        } else {
            profileCreatingCallback.userData = responseDate;
            Log.d("LoginUtil", "profileCreateIfNeeded(...) (for tag okhtt) UserData " + responseDate);
            RequestEngine.getInstance(appTordanor).createProfile(context.getString(R.string.default_profile_name_format), profileCreatingCallback);
        }
    }


    /**
     * For when login failure
     */

    private void loginFailure(@Nullable Throwable throwable, Response response) {
        Log.d("LoginUtil", "loginFailure(...) for tag okhtt");
        // A null response means the request itself failed, so only the throwable is reported.
        if (response == null) {
            ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, null);
        } else if (response.code() == 401
                || (response.body() != null && response.body() instanceof LoginResponseData
                && ((LoginResponseData) response.body()).getErrorCodeEnum() != null
                && (BaseResponseData.ErrorCode.EC10 == ((LoginResponseData) response.body()).getErrorCodeEnum()
                || BaseResponseData.ErrorCode.EC12 == ((LoginResponseData) response.body()).getErrorCodeEnum()))) {
            // A 401, or an EC10/EC12 login body, is first retried through plain logIn() after
            // switching the serial algorithm, for as long as the used algorithm is not 0. That
            // logIn() rewrites the stored code and credentials as null. Once the algorithm reaches
            // 0, the strategy's own request is sent if a strategy exists.
            if (UtilsCore.getUsedSerialAlgorithm(context) != 0) {
                UtilsCore.trySerialAlgorithm(context, false);
                logIn();
            } else {
                if (loginStrategy == null) {
                    Log.d("LoginUtil", "loginStrategy == null");
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, throwable, response, null, true);
                } else {
                    Log.d("LoginUtil", "loginFailure(...) with loginStrategy (for tag okhtt)");
                    loginStrategy.sendRequest();
                }
            }
        } else {
            Log.d("TAG", "Error from InitActivity");
            ErrorHandler.showErrorWithLogin(appTordanor, context, throwable, response);
        }
    }

    /**
     * Start init activity
     */

    private void startInit(Context context) {
        // Opens the init activity without any extras.
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        context.startActivity(intent);
    }

    private void startUsrPswInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw) {
        startInit(context, loginDataWithUsrPsw, true);
    }

    private void startCodeInitWithSerialNumberRegenerate(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode) {
        startInit(context, loginDataWithCode, true);
    }

    /**
     * The boolean extra tells the init activity whether to regenerate the serial; both strategies
     * pass true.
     */
    private void startInit(Context context, @NonNull LoginData.LoginDataWithCode loginDataWithCode, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_LINK_CODE, loginDataWithCode.getLinkCode());
        intent.putExtra(KEY_ENTERED_PROVIDER_IDENTIFIER, loginDataWithCode.getProviderId());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }

    private void startInit(Context context, @NonNull LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw, boolean isSerialNumberGenerate) {
        Intent intent = new Intent(context, appTordanor.getInitActivityClass());
        intent.putExtra(KEY_ENTERED_AUTH_USR, loginDataWithUsrPsw.getUserName());
        intent.putExtra(KEY_ENTERED_AUTH_PSW, loginDataWithUsrPsw.getPassword());
        intent.putExtra(KEY_ENTERED_PROVIDER_IDENTIFIER, loginDataWithUsrPsw.getProviderId());
        intent.putExtra(KEY_IS_SERIAL_NUMBER_GENERATE, isSerialNumberGenerate);
        context.startActivity(intent);
    }


    /**
     * Receives the doLogin result and hands it to loginSuccess or loginFailure. None of these
     * callbacks provide an OnResponseListener.
     */
    private final RetrofitMigrationCallback<UserData> loginResponse = new RetrofitMigrationCallback<UserData>() {

        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(UserData responseDate, Response response) {
            QAUtils.CrashLoggerUtils.log(" LogInUtil: loginResponse success");
            loginSuccess(responseDate);
        }

        @Override
        public void failure(@Nullable Throwable throwable, Response response) {
            QAUtils.CrashLoggerUtils.log(" LogInUtil: loginResponse failure");
            loginFailure(throwable, response);
        }
    };
    /**
     * Start consent screen
     **/
    private final RetrofitMigrationCallback<AnnouncementList> toaResponse = new RetrofitMigrationCallback<AnnouncementList>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        // The terms screen receives moveToMainMenu, so it decides the next step in place of
        // onActiveProfileIsConnected.
        @Override
        public void success(AnnouncementList responseData, Response response) {
            QAUtils.CrashLoggerUtils.log(" LogInUtil: toaResponse  success");
            UtilsCore.showTermsOfAgreementScreen(context, appTordanor, responseData, moveToMainMenu);
        }

        @Override
        public void failure(@Nullable Throwable throwable, Response response) {
            QAUtils.CrashLoggerUtils.log(" LogInUtil: toaResponse  failure");
            ErrorHandler.showNetworkError(appTordanor, context, throwable, response);
        }
    };

    /**
     * A single instance is shared by every profile creation on this LogInUtil, because its
     * userData field carries state between the request and the response.
     */
    private ProfileCreateCallback profileCreatingCallback = new ProfileCreateCallback();

    class ProfileCreateCallback extends RetrofitMigrationCallback<BaseResponseData<BaseEntity>> {
        @Nullable
        UserData userData;

        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(BaseResponseData<BaseEntity> responseData, Response response) {
            Log.d("LoginUtil", "profileCreatingCallback success (tag for okhtt )");
            QAUtils.CrashLoggerUtils.log(" LogInUtil: ProfileCreateCallback success");

            // A reply without a payload is treated as a failed creation and offers a relogin with
            // the outer loginData.
            BaseEntity profilePayload = responseData.getPayload();
            if (profilePayload == null) {
                Log.d("LoginUtil", "profileCreatingCallback success profilePayload == null (tag for okhtt )");
                QAUtils.CrashLoggerUtils.log("ProfilePayload is absent in profileCreate request");
                ErrorHandler.showErrorWithRelogin(appTordanor, context, null, null, loginData, true);
            } else {
                // The new id is only logged. Login continues with the stored user data, and
                // nothing more happens if that is null.
                int profileId = (int) responseData.getPayload().getId();
                QAUtils.CrashLoggerUtils.log("new profile was created id = " + profileId);
                if (userData != null) {
                    onActiveProfileIsConnected(userData);
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            Log.d("LoginUtil", "profileCreatingCallback failure (tag for okhtt )");
            QAUtils.CrashLoggerUtils.log("Profile creation failed");
            ErrorHandler.showErrorWithRelogin(appTordanor, context, throwable, response, loginData, true);
        }
    }

    /**
     * Handles the replies to postLinkCode, postUsrPsw and postSecurityCode.
     */
    private final RetrofitMigrationCallback<LoginResponseData> codeCallBack = new RetrofitMigrationCallback<LoginResponseData>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(LoginResponseData responseData, Response response) {
            QAUtils.CrashLoggerUtils.log(" LogInUtil: codeCallBack success ");
            // An OK status carries the user data inside the payload. EC03 reopens the init
            // activity through the strategy, which for code or credential logins asks for a
            // regenerated serial. Any other status offers a relogin.
            if (BaseResponseData.ResponseStatus.OK.getStatusValue().equals(responseData.getStatus())) {
                Log.d("LoginUtil", "codeCallBack success(...) (for tag okhtt)");
                loginSuccess(responseData.getPayload().getUserData());
            } else if (BaseResponseData.ErrorCode.EC03 == responseData.getErrorCodeEnum()) {
                Log.d("LogInUtil", "old " + RESULT_CODE_204 + "---ECO3 Device already assigned to another Subscriber");
                if (loginStrategy == null) {
                    ErrorHandler.showSimpleError(appTordanor, context, "No login data!");
                } else {
                    loginStrategy.startInit();
                }
            } else {
                if (loginStrategy != null) {
                    // Prefers the strategy's data, so the relogin screen gets the entered code or
                    // credentials and not just the device fields.
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginStrategy.getLoginData(), true);
                } else {
                    ErrorHandler.showErrorWithRelogin(appTordanor, context, null, response, loginData, true);
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable error, Response response) {
            Log.e(RequestEngine.NETWORK_TAG, " Error on post code request! " + error);
            QAUtils.CrashLoggerUtils.log(" LogInUtil: codeCallBack failure ");
            // A transport failure uses the outer loginData even when a strategy is set.
            ErrorHandler.showErrorWithRelogin(appTordanor, context, error, response, loginData, true);
        }
    };

    /**
     * On success it re-encodes the stored credentials; a failure is only logged.
     */
    private RetrofitMigrationCallback<InfoHashDebug> sessionHash = new RetrofitMigrationCallback<InfoHashDebug>() {
        @Nullable
        @Override
        @Contract(pure = true, value = " -> null")
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(InfoHashDebug responseData, Response response) {
            UtilsCore.encodeCredentials(context, appTordanor);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash");
            Log.e(RequestEngine.NETWORK_TAG, "Error on get hash" + response);
        }
    };
}
