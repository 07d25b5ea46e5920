/*
 * Shows the set-top-box guest screen that appears when there is no login or a login has failed. It
 * reads error details from the launching Intent and uses them to choose among a button menu, a
 * link-code or username/password input panel, and a security-code block. onCreate binds the shared
 * view fields, builds the error text, and then calls prepareMenuViews and the security-code check,
 * in that order, to settle which panel is visible. Every submit listener ends in sendCode, which
 * picks the login call from whichever panel is visible. A connection check started at the end of
 * onCreate reports back through onConnectionResult and can hide the login buttons.
 */
package com.tordanor.android.stb.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.network.CheckConnectionAsyncTask;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.qatools.QAClickCounter;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.qatools.QAUtils.CrashLoggerUtils;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.qatools.StbQAShowData;

public class GuestStbActivity extends FundStbActivity implements CheckConnectionAsyncTask.ConnectionResult {
    public static final String TAG_LOGIN = "LOGIN";

    public static final int PERMISSION_RESULT = 200;

    private EditText editCodeUsr;
    private EditText editCodePsw;

    /**
     * Provider identifier inputs, one per login panel. sendCode passes the typed text of the field
     * in the visible panel, and the show*Layout methods send focus to a field only while it is
     * visible.
     */
    private EditText editProviderIdentifierLinkCode;
    private EditText editProviderIdentifierUsrPsw;

    private EditText editLinkCode;

    /**
     * buttonsLayout and inputsLayout are toggled as a pair by switchToButtonsLayout and
     * switchToInputsLayout, while pinLayout and usrpswLayout alternate inside the inputs panel.
     */
    private View buttonsLayout;
    private View inputsLayout;
    private View pinLayout;
    private View usrpswLayout;

    private ImageView pinMainBtn;
    private ImageView usrpswMainBtn;

    /**
     * refreshMainBtn may be absent from the inflated layout, so each access to it is null-checked.
     */
    private View refreshMainBtn;
    private View tvNoServerConnection;

    private View backBtn;

    private View securityCodeLayout;
    private EditText securityCodeEdit;

    /**
     * These are filled from Intent extras in onCreate, and null means the extra was absent. An
     * empty wrongCode or wrongSecurityCod still counts as a failed attempt and selects the
     * empty-code message.
     */
    private String message;
    private String wrongCode;
    private String wrongPid;
    private String wrongSecurityCod;
    private String ecCode;
    private String wrongUsrPsw;

    private TextView mainErrorTv;
    private TextView inputErrorTv;
    /**
     * Built once by prepareHtmlErrorMessageText. It is shown in the main error view and, for some
     * codes, in the input error view.
     */
    private SpannableStringBuilder htmlMessage;

    private CheckConnectionAsyncTask asyncTaskForCheckServerConnection;

    private QAClickCounter qaClickCounter;

    /**
     * The task is created here so it exists before onCreate. It is executed once at the end of
     * onCreate and cancelled in onDestroy.
     */
    public GuestStbActivity() {
        asyncTaskForCheckServerConnection = new CheckConnectionAsyncTask(this);
    }

    /**
     * Returns from the input panels to the button menu, the same as the system back key does while
     * the inputs are showing.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToButtonsLayout();

            CrashLoggerUtils.log(" Guest: onBackClickListener ");
        }
    };

    /**
     * Shared by the password and link-code fields. Only the IME send action submits; any other
     * action returns false so the framework handles it as usual.
     */
    TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                CrashLoggerUtils.log(" Guest: onEditorSubmitCode sendCode() ");
                UtilsCore.hideKeyboard(v);
                sendCode();
                handled = true;
            }

            return handled;
        }
    };

    private View.OnClickListener submitCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashLoggerUtils.log(" Guest: submitCode sendCode ");
            sendCode();
        }
    };

    /**
     * The intent action comes from UtilsCore for this application. If no activity resolves it, the
     * exception is caught and a toast is shown instead.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashLoggerUtils.log(" Guest: settingsClickListener ");

            Intent intent = new Intent(UtilsCore.getSettingsIntentAction((AppTordanor) getApplication()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(GuestStbActivity.this, "Sorry, settings are not available", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Blocks the UI first so further presses do nothing while the application's init activity is
     * started again. Both the main refresh button and the security-code block use this listener.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashLoggerUtils.log(" Guest: refreshClickListener ");
            blockUI();
            Intent intent = new Intent(GuestStbActivity.this, ((AppTordanor) getApplication()).getInitActivityClass());

            startActivity(intent);
        }
    };

    /**
     * Passing false keeps the main error visible, unlike the restore path in prepareMenuViews,
     * which passes true.
     */
    private View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToInputsLayout();
            showPinLayout(false);

            CrashLoggerUtils.log(" Guest: pinClickListener ");
        }
    };

    View.OnClickListener usrPswClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToInputsLayout();
            showUsrPswLayout(false);

            CrashLoggerUtils.log(" Guest: usrPswClickListener ");
        }
    };

    View.OnClickListener onSecurityCodeSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashLoggerUtils.log(" Guest: sendCode ");
            sendCode();
        }
    };

    TextView.OnEditorActionListener onEditorSubmitSecurityCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                UtilsCore.hideKeyboard(v);
                CrashLoggerUtils.log(" Guest: onEditorSubmitSecurityCode sendCode ");
                sendCode();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppTordanor appTordanor = (AppTordanor) getApplication();
        // Restores the request engine's base URL when it differs, ignoring case, from the server
        // URL held by the application.
        if(!appTordanor.getServerUrl().equalsIgnoreCase(RequestEngine.getInstance(appTordanor).getHttpUrl().toString())) {
            RequestEngine.getInstance(appTordanor).returnBaseUrl(appTordanor);
        }

        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("INTENT_PARAM_WRONG_CODE");
        wrongUsrPsw = getIntent().getStringExtra("INTENT_PARAM_WRONG_USR");
        ecCode = getIntent().getStringExtra("wrong_response_code");
        wrongSecurityCod = getIntent().getStringExtra("INTENT_PARAM_SECURITY_CODE");
        // wrongPid comes from preferences, not the Intent, and is used only in the
        // blocked-provider message.
        wrongPid = UtilsCore.getPrefsProviderIdentifier(getApplicationContext());

        setContentView(R.layout.activity_guest_stb);

        ImageView imageView = (ImageView) findViewById(R.id.guest_icon);
        AppPainter.refreshLogo(this, imageView, R.drawable.ic_appicon_white);
        pinMainBtn = (ImageView) findViewById(R.id.guest_pin_btn);
        usrpswMainBtn = (ImageView) findViewById(R.id.guest_usrpsw_btn);

        pinMainBtn.setOnClickListener(pinClickListener);
        usrpswMainBtn.setOnClickListener(usrPswClickListener);

        buttonsLayout = findViewById(R.id.guest_buttons_layout);
        inputsLayout = findViewById(R.id.guest_input);

        pinLayout = findViewById(R.id.guest_link_code_layout);
        usrpswLayout = findViewById(R.id.guest_link_usrpsw_layout);

        backBtn = findViewById(R.id.guest_back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(onBackClickListener);
        }

        mainErrorTv = (TextView) findViewById(R.id.guest_error_text);
        View layout503 = findViewById(R.id.guest_503);
        TextView text503LastHtmlString = (TextView) findViewById(R.id.stb_guest_503_instruction_last_string);

        // The additional block is shown for code 401 or the EC10 code and hidden otherwise,
        // including when no code was passed.
        View additionalLayoutFor401 = findViewById(R.id.guest_additional);
        if (ecCode != null
                && (ecCode.equals("401")
                || ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode()))) {
            additionalLayoutFor401.setVisibility(View.VISIBLE);
        } else {
            additionalLayoutFor401.setVisibility(View.GONE);
        }

        inputErrorTv = (TextView) findViewById(R.id.guest_input_error_tv);

        // The 503 instructions string is parsed as HTML before being displayed.
        if (ecCode != null && ecCode.equals("503")) {
            CharSequence htmlText =  Html.fromHtml(getString(R.string.stb_guest_503_instruction_5_minutes));
            text503LastHtmlString.setText(htmlText);
            layout503.setVisibility(View.VISIBLE);
        } else {
            layout503.setVisibility(View.GONE);
        }

        // htmlMessage must exist before showErrorText and prepareMenuViews read it. The main error
        // text is set only when showWrongSecurityCode did not already report a security-code
        // error.
        prepareHtmlErrorMessageText();
        if (!showWrongSecurityCode()) {
            showErrorText();
        }

        showMacAndSerial();

        editCodeUsr = (EditText) findViewById(R.id.guest_link_usr);
        editCodePsw = (EditText) findViewById(R.id.guest_link_psw);
        editLinkCode = (EditText) findViewById(R.id.guest_link_code);

        editProviderIdentifierLinkCode = (EditText) findViewById(R.id.guest_link_provider_identifier_linkcode);
        editProviderIdentifierUsrPsw = (EditText) findViewById(R.id.guest_link_provider_identifier_usrpsw);

        Button submitBtn = (Button) findViewById(R.id.guest_submit_btn);
        submitBtn.setOnClickListener(submitCode);

        // Only the password and link-code fields submit on the send action; the username and
        // provider identifier fields do not.
        editCodePsw.setOnEditorActionListener(onEditorSubmitCode);
        editLinkCode.setOnEditorActionListener(onEditorSubmitCode);

        //network connection
        tvNoServerConnection = findViewById(R.id.guest_no_network_connection);
        // Stays hidden unless onConnectionResult reports a failure.
        tvNoServerConnection.setVisibility(View.GONE);

        //refresh
        refreshMainBtn = findViewById(R.id.guest_refresh_btn);
        if (refreshMainBtn != null) {
            refreshMainBtn.setOnClickListener(refreshClickListener);
            // Refresh takes initial focus, which prepareMenuViews or the security-code block may
            // move later.
            refreshMainBtn.requestFocus();
        }

        securityCodeLayout = findViewById(R.id.stb_guest_security_code_input_layout);
        securityCodeEdit = (EditText) findViewById(R.id.stb_guest_security_code_edit);
        securityCodeEdit.setOnEditorActionListener(onEditorSubmitSecurityCode);

        View securityCodeSubmit = findViewById(R.id.stb_guest_security_code_submit_btn);
        securityCodeSubmit.setOnClickListener(onSecurityCodeSubmit);

        View securityBlockRefreshButton = findViewById(R.id.stb_guest_security_code_refresh);
        View settingsMainBtn = findViewById(R.id.guest_settings_btn);

        // prepareMenuViews can reach setSecurityCodeLayoutVisibility through switchToInputsLayout,
        // so it must run after securityCodeLayout and securityCodeEdit are bound.
        prepareMenuViews();

        securityBlockRefreshButton.setOnClickListener(refreshClickListener);

        // This runs after prepareMenuViews, so its decision overrides any panel chosen there. The
        // block shows when a security-code extra was passed, the code is EC15, or ErrorHandler
        // says a code is needed. For example, a wrongSecurityCod of "" is non-null, so the block
        // is shown.
        if (wrongSecurityCod == null
                && (ecCode == null || !ecCode.equals(BaseResponseData.ErrorCode.EC15.getCode())) && !ErrorHandler.isSecurityCodeNeeded(ecCode)) {
            setSecurityCodeLayoutVisibility(false);
        } else {
            setSecurityCodeLayoutVisibility(true);
        }

        if (settingsMainBtn != null) {
            // The settings button is hidden when the MagicDevicesUtils device check returns true.
            settingsMainBtn.setVisibility(MagicDevicesUtils.isAmazon() ? View.GONE : View.VISIBLE);
            settingsMainBtn.setOnClickListener(settingsClickListener);

        }

        //network connection
        asyncTaskForCheckServerConnection.execute(RequestEngine.getInstance(appTordanor).getHttpUrl());

        // Used by onKeyUp, so key handling depends on onCreate having reached this point.
        qaClickCounter = new QAClickCounter(new StbQAShowData());
        CrashLoggerUtils.log(" Guest: onCreate finished ");

    }

    /**
     * Picks the starting panel. With no code, or a code for which LogInUtil says credential fields
     * are hidden, the login buttons become invisible and the menu is shown. Otherwise the buttons
     * are shown; if the code calls for credential fields and a link-code or username attempt
     * failed, the matching input panel reopens with its error.
     */
    private void prepareMenuViews() {
        CrashLoggerUtils.log(" Guest: prepareMenuViews ");

        if (ecCode == null
                || LogInUtil.isItNeededHideUserLoginCredentialsFieldsCheck(ecCode)) {
            setLoginCredentialCheckBtnsVisibility(false);
            switchToButtonsLayout();
        } else {

            setLoginCredentialCheckBtnsVisibility(true);
            if (LogInUtil.isItNeededShowUserLoginCredentialsFields(ecCode)
                    && (wrongCode != null || wrongUsrPsw != null)) {
                switchToInputsLayout();
                // When both extras are present, wrongCode wins and the link-code panel is
                // reopened.
                if (wrongCode != null) {
                    showPinLayout(true);
                } else {
                    showUsrPswLayout(true);
                }
                inputErrorTv.setVisibility(View.VISIBLE);
                // For EC10 the per-field text from getWrongTypedCodeText is shown. It is non-null
                // here because wrongCode or wrongUsrPsw is set; for other codes the full
                // htmlMessage is shown.
                inputErrorTv.setText(ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode()) ? getWrongTypedCodeText() :  htmlMessage);
            } else {
                switchToButtonsLayout();
            }
        }
    }

    /**
     * Switches the inputs panel to username/password and focuses the back button. Its right and
     * forward focus then point to the first visible field, so D-pad navigation skips a hidden
     * provider identifier. Only the restore path in prepareMenuViews hides the main error.
     */
    private void showUsrPswLayout(boolean hideMainError) {
        CrashLoggerUtils.log(" Guest: showUsrPswLayout " + hideMainError);

        pinLayout.setVisibility(View.GONE);
        usrpswLayout.setVisibility(View.VISIBLE);
        backBtn.requestFocus();

        if (editProviderIdentifierUsrPsw.getVisibility() == View.VISIBLE) {
            backBtn.setNextFocusRightId(R.id.guest_link_provider_identifier_usrpsw);
            backBtn.setNextFocusForwardId(R.id.guest_link_provider_identifier_usrpsw);
        } else {
            backBtn.setNextFocusRightId(R.id.guest_link_usr);
            backBtn.setNextFocusForwardId(R.id.guest_link_usr);
        }

        if (hideMainError) {
            mainErrorTv.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showUsrPswLayout for the link-code panel: it chooses the provider identifier field
     * as the next focus when that field is visible, or the code field otherwise.
     */
    private void showPinLayout(boolean hideMainError) {
        CrashLoggerUtils.log(" Guest: showPinLayout " + hideMainError);

        pinLayout.setVisibility(View.VISIBLE);
        usrpswLayout.setVisibility(View.GONE);
        backBtn.requestFocus();

        if (editProviderIdentifierLinkCode.getVisibility() == View.VISIBLE) {
            backBtn.setNextFocusRightId(R.id.guest_link_provider_identifier_linkcode);
            backBtn.setNextFocusForwardId(R.id.guest_link_provider_identifier_linkcode);
        } else {
            backBtn.setNextFocusRightId(R.id.guest_link_code);
            backBtn.setNextFocusForwardId(R.id.guest_link_code);
        }

        if (hideMainError) {
            mainErrorTv.setVisibility(View.GONE);
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the buttons keep their space in the layout and the
     * surrounding views do not shift.
     */
    private void setLoginCredentialCheckBtnsVisibility(boolean makeVisible) {
        CrashLoggerUtils.log(" Guest: setLoginCredentialCheckBtnsVisibility " + makeVisible);
        pinMainBtn.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
        usrpswMainBtn.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The security block and the main refresh button are shown exclusively: refresh becomes
     * INVISIBLE while the block is visible. When the block is shown, focus moves into the code
     * field.
     */
    private void setSecurityCodeLayoutVisibility(boolean makeVisible) {
        CrashLoggerUtils.log(" Guest: setSecurityCodeLayoutVisibility " +makeVisible );
        securityCodeLayout.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        if (refreshMainBtn != null) {
            refreshMainBtn.setVisibility(makeVisible ? View.INVISIBLE : View.VISIBLE);
        }
        if (makeVisible) {
            securityCodeEdit.requestFocus();
        }
    }

    /**
     * Returns to the menu. The input error is hidden and cleared so the next visit to the inputs
     * starts with no stale message, and the main error becomes visible again.
     */
    private void switchToButtonsLayout() {
        inputErrorTv = (TextView) findViewById(R.id.guest_input_error_tv);

        CrashLoggerUtils.log(" Guest: switchToButtonsLayout");
        buttonsLayout.setVisibility(View.VISIBLE);
        inputsLayout.setVisibility(View.GONE);
        inputErrorTv.setVisibility(View.GONE);
        mainErrorTv.setVisibility(View.VISIBLE);
        inputErrorTv.setText(null);

        if (refreshMainBtn != null) {
            refreshMainBtn.requestFocus();
        }
    }

    /**
     * Hides the security block so that sendCode, which checks that block first, submits from the
     * input panel instead.
     */
    private void switchToInputsLayout() {
        CrashLoggerUtils.log(" Guest: switchToInputsLayout");
        buttonsLayout.setVisibility(View.GONE);
        setSecurityCodeLayoutVisibility(false);
        inputsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the connection check, interrupting it if it is running, and drops the reference.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean isSplash() {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        CrashLoggerUtils.log(" Guest: onKeyUp " +keyCode);

        // The Menu key, or Ctrl+I, is consumed and counted by qaClickCounter; every other key goes
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || (event.getKeyCode() == KeyEvent.KEYCODE_I && event.isCtrlPressed())) {
            qaClickCounter.addCount((AppTordanor) getApplication(), this);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        CrashLoggerUtils.log(" Guest: onBackPressed ");
        // The first back press leaves the input panel. A back press from the menu restores the
        // base URL before the default back behaviour runs.
        if (inputsLayout.getVisibility() == View.VISIBLE) {
            switchToButtonsLayout();
        } else {
            RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
            super.onBackPressed();
        }
    }

    /**
     * Missing MAC or serial values are replaced with a placeholder string before being formatted
     * into their labels. The version label is filled only if that view exists in the layout.
     */
    private void showMacAndSerial() {
        CrashLoggerUtils.log(" Guest: showMacAndSerial ");
        TextView textMac = (TextView) findViewById(R.id.guest_mac);
        TextView textSerial = (TextView) findViewById(R.id.guest_serial);

        TextView textVersion = (TextView) findViewById(R.id.guest_app_version);
        if (textVersion != null) {
            String ver = getString(com.tordanor.android.core.R.string.error_version, QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getApplication()));
            textVersion.setText(ver);
        }

        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());

        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();

        if (macAddress == null) {
            macAddress = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        }

        if (serialNumber == null) {
            serialNumber = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        }

        macAddress = getString(com.tordanor.android.core.R.string.error_mac, macAddress);
        serialNumber = getString(com.tordanor.android.core.R.string.error_serial, serialNumber);

        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
    }

    private void showErrorText() {
        CrashLoggerUtils.log(" Guest: showErrorText ");
        mainErrorTv = (TextView) findViewById(R.id.guest_error_text);
        if (mainErrorTv != null) {
            mainErrorTv.setText(htmlMessage);
        }
    }

    /**
     * Builds htmlMessage in this order: the blocked-provider line (only for ERROR_PID_IS_WRONG),
     * then each line of message parsed as HTML and followed by a newline, then the raw ecCode. For
     * example, message "A\nB" with ecCode "503" gives "A\nB\n503". A null message becomes "",
     * which splits into one empty piece and yields "\n503".
     */
    private void prepareHtmlErrorMessageText() {
        CrashLoggerUtils.log(" Guest: prepareHtmlErrorMessageText ");
        Spanned spanned;
        if (this.message == null) {
            this.message = "";
        }
        String[] messages = this.message.split("\n");
        htmlMessage = new SpannableStringBuilder();

        if (ecCode != null && ecCode.equals(BaseResponseData.ErrorCode.ERROR_PID_IS_WRONG.getCode())) {
            String wrongPidMessage = getString(R.string.stb_guest_provider_identifier_from_black_list, wrongPid);
            htmlMessage.append(Html.fromHtml(wrongPidMessage));
        }

        for (String message : messages) {
            // From N onward the one-argument fromHtml is deprecated, so the legacy mode flag is
            // passed explicitly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(message);
            }
            htmlMessage.append(spanned);
            htmlMessage.append("\n");
        }

        htmlMessage.append(ecCode == null ? "" : ecCode);
    }

    /**
     * Returns null when neither wrongCode nor wrongUsrPsw is set. An empty wrongCode gets its own
     * message rather than a message with a blank code.
     */
    @Nullable
    private String getWrongTypedCodeText() {
        CrashLoggerUtils.log(" Guest: getWrongTypedCodeText ");
        String errorCode = null;
        if (wrongCode != null) {
            if (!wrongCode.isEmpty()) {
                errorCode = getString(com.tordanor.android.core.R.string.error_wrong_code, wrongCode);
            } else {
                errorCode = getString(com.tordanor.android.core.R.string.error_wrong_code_empty);
            }
        } else if (wrongUsrPsw != null) {
            errorCode = getString(com.tordanor.android.core.R.string.error_wrong_username_password);
        }

        return errorCode;
    }

    /**
     * Returns true only when no link-code or credential attempt failed and a security-code extra
     * exists; the wrong-code view then shows the message. Any credential failure takes priority
     * and leaves the wrong-code view untouched.
     */
    private boolean showWrongSecurityCode() {
        CrashLoggerUtils.log(" Guest: showWrongSecurityCode() ");
        boolean result = true;
        String mErrorCode;
        if (wrongCode == null && wrongUsrPsw == null) {
            TextView mWrongTypedCode = (TextView) findViewById(R.id.guest_wrong_typed_code);
            mWrongTypedCode.setText("");
            if (wrongSecurityCod != null) {
                if (!wrongSecurityCod.isEmpty()) {
                    mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code, wrongSecurityCod);
                } else {
                    mErrorCode = getString(com.tordanor.android.core.R.string.error_wrong_code_empty);
                }
                mWrongTypedCode.setText(mErrorCode);
                mWrongTypedCode.setVisibility(View.VISIBLE);
            } else {
                mWrongTypedCode.setVisibility(View.GONE);
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Blocks the UI, then picks one login path by visibility in a fixed order: security code, then
     * link code, then username/password. For example, while the security block is visible, a code
     * typed earlier in the hidden link-code panel is not sent. Provider identifiers are passed as
     * typed and may be empty.
     */
    private void sendCode() {
        Log.d("GuestStbActivity", "sendCode()");
        blockUI();
        if (securityCodeLayout.getVisibility() == View.VISIBLE && securityCodeEdit.getVisibility() == View.VISIBLE) {
            new LogInUtil((AppTordanor) getApplication(), this).logInWithSecurityCod(securityCodeEdit.getText().toString());

        } else if (this.pinLayout.getVisibility() == View.VISIBLE) {
            new LogInUtil((AppTordanor) getApplication(), this).login(editLinkCode.getText().toString(),
                    null, null,  editProviderIdentifierLinkCode.getText().toString());
        } else if (usrpswLayout.getVisibility() == View.VISIBLE) {
            new LogInUtil((AppTordanor) getApplication(), this).login(
                    null, editCodeUsr.getText().toString(), editCodePsw.getText().toString(),
                    editProviderIdentifierUsrPsw.getText().toString()
            );
        }
    }

    /**
     * A failed check hides the login buttons and shows the no-connection notice. A successful
     * check changes nothing.
     */
    @Override
    public void onConnectionResult(boolean result) {
        CrashLoggerUtils.log(" onConnectionResult " + result);

        if (!result) {
            setLoginCredentialCheckBtnsVisibility(false);
            if (tvNoServerConnection != null) {
                tvNoServerConnection.setVisibility(View.VISIBLE);
            }
        }
    }
}
