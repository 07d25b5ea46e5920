/*
 * Shows the error and guest screen that opens after a failed startup or login, taking the error
 * text and response code from the launching intent. The response code decides which sections are
 * visible (503 panel, retry button, change-provider bar, login choice buttons) and whether a login
 * dialog opens straight away. Typed credentials come from saved instance state when the activity
 * is recreated, otherwise from intent extras, and they prefill one shared GuestDialog that handles
 * link code, username/password or security code input. Submitting passes the fields to LogInUtil,
 * while a background CheckConnectionAsyncTask reports server reachability back to
 * onConnectionResult.
 */
package com.tordanor.android.mobile.ui;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.network.CheckConnectionAsyncTask;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.qatools.QAClickCounter;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.qatools.MobQAShowData;

/**
 * GuestActivity is the activity, that shows various error.
 */
public class GuestActivity extends FundActivity implements CheckConnectionAsyncTask.ConnectionResult {

    /**
     * Log tag used in onSaveInstanceState.
     */
    public static final String TAG_LOGIN = "LOGIN";
    /**
     * Built in onCreate by createAlertDialog around guestDialog; onSaveInstanceState reads it
     * directly, relying on onCreate having created it.
     */
    private AlertDialog alertDialog;
    private TextView tvNoServerConnection;
    private View layout503;
    private View errorTextsContainer;

    private View bottomContainer;
    /**
     * Set once the user picks the change-provider action; saved and restored so a recreated screen
     * goes straight back to the login buttons.
     */
    private boolean isBottomContainerSwitchedToLogin = false;
    private View buttonsLayout;
    private View refreshBtnContainer;

    private GuestDialog guestDialog;

    /**
     * Error text from the "error_message" extra; may be swapped for the first-login text by
     * replaceNoPidMessageForFirstLogin, and is read by the error view, the input dialog and
     * onConnectionResult.
     */
    @Nullable
    private String message;
    /**
     * Response code from the "wrong_response_code" extra; almost every visibility decision on this
     * screen branches on it, and null means none of the code-specific sections apply.
     */
    @Nullable
    private String ecCode;

    /**
     * The wrong* values are what the user typed last time; they prefill the dialog fields, and a
     * non-null value decides which dialog part reopens.
     */
    @Nullable
    private String wrongCode;
    @Nullable
    private String wrongUsr;
    @Nullable
    private String wrongPsw;
    @Nullable
    private String wrongPid;
    /**
     * When non-null, the login buttons and change-provider bar stay hidden and the retry button is
     * shown instead.
     */
    @Nullable
    private String wrongSecurityCode;

    /**
     * Bundle keys; onSaveInstanceState writes only the active dialog part's keys with text and the
     * rest as null, which onCreate reads back.
     */
    public static final String SAVE_INSTANCE_STATE_CODE = "saved_linkcode";
    public static final String SAVE_INSTANCE_STATE_USR = "saved_username";
    public static final String SAVE_INSTANCE_STATE_PSW = "saved_password";
    public static final String SAVE_INSTANCE_STATE_PROVIDER_ID = "provider_id";
    public static final String SAVE_INSTANCE_STATE_SECURITY_CODE = "saved_security_code";

    public static final String SAVE_INSTANCE_IS_DIALOG_SHOWING = "dialog_state";
    /**
     * Defaults to true so that on a fresh start the stored-preferences fallback in
     * showWrongTypedDialog may open a dialog.
     */
    private boolean isShowingDialog = true;
    public static final String SAVE_INSTANCE_IS_BOTTOM_CONTAINER_SWITCHED_TO_LOGIN = "is_bottom_container_switched_to_login";

    public static final int PERMISSION_RESULT = 200;
    /**
     * Created with the activity instance and executed once in onCreate; onDestroy cancels and
     * drops it, since an AsyncTask can run only once.
     */
    private CheckConnectionAsyncTask asyncTaskForCheckServerConnection = new CheckConnectionAsyncTask(this);
    /**
     * Created at the end of onCreate; the logo click listener feeds it.
     */
    private QAClickCounter qaClickCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication()); // to clean back upUrl
        message = getIntent().getStringExtra("error_message");
        ecCode = getIntent().getStringExtra("wrong_response_code");

        // Saved state wins over intent extras, so text typed before a rotation replaces what was
        // first passed in.
        if (savedInstanceState != null) {
            wrongCode = savedInstanceState.getString(SAVE_INSTANCE_STATE_CODE);
            wrongUsr = savedInstanceState.getString(SAVE_INSTANCE_STATE_USR);
            wrongPsw = savedInstanceState.getString(SAVE_INSTANCE_STATE_PSW);
            wrongPid = savedInstanceState.getString(SAVE_INSTANCE_STATE_PROVIDER_ID);
            wrongSecurityCode = savedInstanceState.getString(SAVE_INSTANCE_STATE_SECURITY_CODE);

            // Both flags are always written by onSaveInstanceState, so the restored values reflect
            // the last saved screen.
            isShowingDialog = savedInstanceState.getBoolean(SAVE_INSTANCE_IS_DIALOG_SHOWING);
            isBottomContainerSwitchedToLogin = savedInstanceState.getBoolean(SAVE_INSTANCE_IS_BOTTOM_CONTAINER_SWITCHED_TO_LOGIN);
        } else {
            wrongCode = getIntent().getStringExtra("INTENT_PARAM_WRONG_CODE");
            wrongUsr = getIntent().getStringExtra("INTENT_PARAM_WRONG_USR");
            wrongPsw = getIntent().getStringExtra("INTENT_PARAM_WRONG_PSW");
            wrongPid = getIntent().getStringExtra("INTENT_PARAM_PROVIDER_ID");
            wrongSecurityCode = getIntent().getStringExtra("INTENT_PARAM_SECURITY_CODE");
        }

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_guest);



        ImageView imageView = findViewById(R.id.guest_icon);
        imageView.setOnClickListener(onQAIconClickListener);
        AppPainter.refreshInitLogo(this, imageView, R.drawable.ic_appicon_color);

        // Extra help section appears only for code "401" or EC10.
        final View additionalLayoutFor401 = findViewById(R.id.guest_additional);
        if (ecCode != null && (ecCode.equals("401") || ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode()))) {
            additionalLayoutFor401.setVisibility(View.VISIBLE);
        } else {
            additionalLayoutFor401.setVisibility(View.GONE);
        }

        layout503 = findViewById(R.id.guest_503);
        errorTextsContainer = findViewById(R.id.guest_error_texts_container);
        bottomContainer = findViewById(R.id.guest_bottom_btns_container);
        View bottomRefresh = findViewById(R.id.guest_bottom_refresh_btn_container);
        View bottomChangePid = findViewById(R.id.guest_bottom_change_pid_btn_container);
        refreshBtnContainer = findViewById(R.id.guest_refresh_btn_container);
        final View tryAgainBtn = findViewById(R.id.guest_refresh_btn);
        // The listener is attached only if this view exists in the inflated layout.
        if (tryAgainBtn != null) {
            tryAgainBtn.setOnClickListener(onRefreshClickListener);
        }

        buttonsLayout = findViewById(R.id.guest_buttons);
        View showPinCode = findViewById(R.id.guest_pincode_button);
        View showUsrPsw = findViewById(R.id.guest_usrpsw_button);
        View showPinCodeLabel = findViewById(R.id.guest_pincode_label);
        View showUsrPswLabel = findViewById(R.id.guest_usrpsw_label);
        showPinCode.setOnClickListener(onPinCodeClickListener);
        showPinCodeLabel.setOnClickListener(onPinCodeClickListener);
        showUsrPsw.setOnClickListener(onUsrPswClickListener);
        showUsrPswLabel.setOnClickListener(onUsrPswClickListener);

        // Order matters: the dialog must exist before any showInputDialog call, and the message
        // must be replaced before showWrongTypedDialog computes its warning flag and showErrorText
        // renders it.
        guestDialog = new GuestDialog(this);
        createAlertDialog(guestDialog);
        replaceNoPidMessageForFirstLogin();
        showWrongTypedDialog(message != null && !message.isEmpty());
        showMacAndSerial();
        showErrorText();
        // show503Error sets refreshBtnContainer, but showBottomContainer runs later and sets it
        // again, so the later call decides its final visibility.
        show503Error();

        tvNoServerConnection = findViewById(R.id.guest_no_network_connection);
        tvNoServerConnection.setVisibility(View.GONE);
        showLoginButtons();
        showBottomContainer();

        bottomRefresh.setOnClickListener(onRefreshClickListener);
        bottomChangePid.setOnClickListener(onChangePidClickListener);

        // Runs after showWrongTypedDialog and reuses the same guestDialog, so the security-code
        // part replaces any part opened above; the warning shows only when a security code was
        // typed before.
        if (ErrorHandler.isSecurityCodeNeeded(ecCode)) {
            showInputDialog(GuestDialog.DialogPart.SECURITY_CODE, wrongSecurityCode != null);
        }

        // The result comes back through onConnectionResult.
        asyncTaskForCheckServerConnection.execute(RequestEngine.getInstance((AppTordanor) getApplication()).getHttpUrl());
        qaClickCounter = new QAClickCounter(new MobQAShowData());
    }

    /**
     * Restarts the whole initialisation flow from this screen.
     */
    View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InitMobileActivity.startInit(GuestActivity.this);
        }
    };

    /**
     * Leaves the error view for the login choices and forgets earlier typed values.
     */
    View.OnClickListener onChangePidClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchFromBottomContainerToLogin();

        }
    };

    /**
     * Each tap on the logo is counted toward opening the QA data view.
     */
    View.OnClickListener onQAIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            qaClickCounter.addCount((AppTordanor) getApplication(), GuestActivity.this);
        }
    };

    /**
     * Hides every error element and shows the login choice buttons; the flag lets
     * showBottomContainer repeat this after recreation, and clearing credentials makes later
     * dialogs open with empty fields and no error colouring.
     */
    private void switchFromBottomContainerToLogin() {
        bottomContainer.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);
        refreshBtnContainer.setVisibility(View.GONE);
        errorTextsContainer.setVisibility(View.GONE);
        layout503.setVisibility(View.GONE);

        isBottomContainerSwitchedToLogin = true;
        clearWrongCredentials();
    }

    private void clearWrongCredentials() {
        wrongPid = null;
        wrongSecurityCode = null;
        wrongCode = null;
        wrongPsw = null;
        wrongUsr = null;
    }

    /**
     * True when any field still holds a previously typed value; showInputDialog uses this to
     * colour input text as an error.
     */
    private boolean isExistsAnyWrongCredentials() {
        return wrongCode != null || wrongUsr != null || wrongPsw != null || wrongSecurityCode != null || wrongPid != null;
    }

    /**
     * With no pending security code and a code that needs the change-provider bar, shows that bar
     * and focuses it, or repeats the switch to login if the user already made it; in every other
     * case the bar is hidden and the retry button shown.
     */
    public void showBottomContainer() {
        if (wrongSecurityCode == null) {
            if (ecCode != null && LogInUtil.isItNeededShowChangeProviderButton(ecCode)) {

                if (!isBottomContainerSwitchedToLogin) {
                    bottomContainer.setVisibility(View.VISIBLE);
                    refreshBtnContainer.setVisibility(View.GONE);
                    bottomContainer.requestFocus();
                } else {
                    switchFromBottomContainerToLogin();
                }
            } else {
                bottomContainer.setVisibility(View.GONE);
                refreshBtnContainer.setVisibility(View.VISIBLE);
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
            refreshBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Login choice buttons appear only for codes that need credential fields or equal EC300, and
     * never while a security code is pending.
     */
    public void showLoginButtons() {
        if (wrongSecurityCode == null) {
            if (ecCode != null &&
                    (LogInUtil.isItNeededShowUserLoginCredentialsFields(ecCode) || ecCode.equals(BaseResponseData.ErrorCode.EC300.getCode()))) {
                buttonsLayout.setVisibility(View.VISIBLE);
                buttonsLayout.requestFocus();
            } else {
                buttonsLayout.setVisibility(View.GONE);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Code "503" swaps the retry button and error texts for the dedicated 503 panel; any other
     * code shows them.
     */
    public void show503Error() {
        if (ecCode != null && ecCode.equals("503")) {
            layout503.setVisibility(View.VISIBLE);
            refreshBtnContainer.setVisibility(View.GONE);
            errorTextsContainer.setVisibility(View.GONE);
        } else {
            layout503.setVisibility(View.GONE);
            refreshBtnContainer.setVisibility(View.VISIBLE);
            errorTextsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses guestDialog as the whole content view with no title; requestWindowFeature must happen
     * before the dialog is shown. The result is stored in alertDialog and also returned.
     */
    private AlertDialog createAlertDialog(GuestDialog guestDialog) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.LoginDialog);
        alert.setView(guestDialog);
        alertDialog = alert.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels with interruption so a pending check does not call back into a destroyed
        // activity.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Enter or D-pad center anywhere on the screen retries initialisation and consumes the
        // key; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            InitMobileActivity.startInit(this);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication()); // to clean upUrl when back was pressed
    }

    /**
     * Fills the device info lines: MAC and serial from stored login data, provider id from
     * preferences, each replaced by a placeholder string when null before being put into its
     * labelled format string.
     */
    private void showMacAndSerial() {
        TextView textMac = findViewById(R.id.guest_mac);
        TextView textSerial = findViewById(R.id.guest_serial);
        TextView textPid = findViewById(R.id.guest_pid);
        TextView textVersion = findViewById(R.id.guest_app_version);

        // The version line is optional in the layout, so it is filled only when present.
        if (textVersion != null) {
            String ver = getString(R.string.error_version, QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getApplication()));
            textVersion.setText(ver);
        }

        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();
        String providerId = UtilsCore.getPrefsProviderIdentifier(getApplicationContext());

        if (macAddress == null) {
            macAddress = getString(R.string.error_null_mac_or_serial);
        }
        if (serialNumber == null) {
            serialNumber = getString(R.string.error_null_mac_or_serial);
        }
        if (providerId == null) {
            providerId = getString(com.tordanor.android.core.R.string.error_null_mac_or_serial);
        }

        macAddress = getString(R.string.error_mac, macAddress);
        serialNumber = getString(R.string.error_serial, serialNumber);
        providerId = getString(R.string.error_pid, providerId);

        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
        textPid.setText(providerId);
    }

    /**
     * Each line of message is parsed as HTML separately and the results are appended without
     * separators, then a newline and the code follow. Example: message "A\nB" with ecCode "500"
     * gives "AB", newline, "500"; with null message only the code is shown.
     */
    private void showErrorText() {
        TextView textError = findViewById(R.id.guest_error_text);
        if (textError != null) {
            SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
            if (message != null) {
                String[] messages = message.split("\n");
                Spanned spanned;
                for (String message : messages) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spanned = Html.fromHtml(message);
                    }
                    htmlMessage.append(spanned);
                }
                htmlMessage.append("\n");
            }
            htmlMessage.append(ecCode != null ? ecCode : "");
            textError.setText(htmlMessage);
        }
    }

    /**
     * No dialog opens for codes that hide credential fields or need the change-provider bar.
     * Otherwise priority is: a typed link code, then a typed username together with password, then
     * credentials stored in preferences when the code needs credential fields and the dialog flag
     * is set.
     */
    private void showWrongTypedDialog(boolean showWarning) {
        if (ecCode != null && (LogInUtil.isItNeededHideUserLoginCredentialsFieldsCheck(ecCode)
                || LogInUtil.isItNeededShowChangeProviderButton(ecCode))) {

        } else {
            if (wrongCode != null) {
                showInputDialog(GuestDialog.DialogPart.LINKCODE, showWarning);
            } else if (wrongUsr != null && wrongPsw != null) {
                showInputDialog(GuestDialog.DialogPart.USRPSW, showWarning);
            } else if (ecCode != null && LogInUtil.isItNeededShowUserLoginCredentialsFields(ecCode) && isShowingDialog) {
                String linkCode = UtilsCore.getPrefsLinkCode(this);
                String userName = UtilsCore.getPrefsUsername(this);
                String password = UtilsCore.getPrefsPassword(this);

                if (linkCode != null) {
                    showInputDialog(GuestDialog.DialogPart.LINKCODE, showWarning);
                } else if (userName != null || password != null) {
                    showInputDialog(GuestDialog.DialogPart.USRPSW, showWarning);
                }

            }
        }
    }

    /**
     * Only on first login with the no-provider-id code is the server message replaced by a
     * friendlier first-time text.
     */
    private void replaceNoPidMessageForFirstLogin() {
        if (UtilsCore.isFirstLogin(this) && ecCode != null && ecCode.equals(BaseResponseData.ErrorCode.ERROR_NO_PID.getCode())) {
            message = getString(R.string.mob_guest_no_pid_first_message);
        }
    }

    /**
     * Submit listeners for each dialog part; all go through sendCode.
     */
    View.OnClickListener onPincodeSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(GuestDialog.DialogPart.LINKCODE);
        }
    };

    View.OnClickListener onUsrPswSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(GuestDialog.DialogPart.USRPSW);
        }
    };

    View.OnClickListener onCloseDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    /**
     * Only the IME send action submits; returning false for other actions leaves them to the
     * default editor handling.
     */
    TextView.OnEditorActionListener onEditorSubmitCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                UtilsCore.hideKeyboard(v);
                sendCode(GuestDialog.DialogPart.LINKCODE);
                handled = true;
            }
            return handled;
        }
    };

    TextView.OnEditorActionListener onEditorSubmitPsw = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                UtilsCore.hideKeyboard(v);
                sendCode(GuestDialog.DialogPart.USRPSW);
                handled = true;
            }
            return handled;
        }
    };

    TextView.OnEditorActionListener onEditorSubmitSecurityCode = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                UtilsCore.hideKeyboard(v);
                sendCode(GuestDialog.DialogPart.SECURITY_CODE);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Reads the active part's fields and calls LogInUtil with null for credentials that part does
     * not use; each part reads its own provider id field. Afterwards first login is recorded and
     * the dialog is dismissed right after the call returns, whichever part was sent.
     */
    private void sendCode(GuestDialog.DialogPart dialogPart) {
        switch (dialogPart) {
            case LINKCODE:
                (new LogInUtil((AppTordanor) getApplication(), this))
                        .login(guestDialog.getEditTextCode().getText().toString(),
                                null,
                                null,
                                guestDialog.getEditTextProviderIdCode().getText().toString());
                break;
            case USRPSW:
                (new LogInUtil((AppTordanor) getApplication(), this))
                        .login(null,
                                guestDialog.getEditTextUsr().getText().toString(),
                                guestDialog.getEditTextPsw().getText().toString(),
                                guestDialog.getEditTextProviderIdUsrPsw().getText().toString());
                break;
            case SECURITY_CODE:
                (new LogInUtil((AppTordanor) getApplication(), this))
                        .logInWithSecurityCod(guestDialog.getEditTextSecurityCode().getText().toString());
                break;
        }
        UtilsCore.putFirstLogin(this);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Opened from the login choice buttons, so no warning is shown.
     */
    View.OnClickListener onPinCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog(GuestDialog.DialogPart.LINKCODE, false);
        }
    };

    View.OnClickListener onUsrPswClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog(GuestDialog.DialogPart.USRPSW, false);
        }
    };

    View.OnClickListener onSecurityCodeSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCode(GuestDialog.DialogPart.SECURITY_CODE);
        }
    };

    /**
     * Configures the shared dialog for one part and shows it. Starts from the screen's message;
     * for EC10 or EC15 it uses a per-part retry text coloured with the app error colour.
     */
    private void showInputDialog(GuestDialog.DialogPart dialogPart, boolean showWarning) {
        String errorMessage = message;

        boolean drawEditErrorColorText = false;

        if (ecCode != null && (ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode()) || ecCode.equals(BaseResponseData.ErrorCode.EC15.getCode()))) {
            switch (dialogPart) {
                case LINKCODE:
                    errorMessage = getString(R.string.guest_wrong_pin_code_please_try_again);
                    break;
                case USRPSW:
                    errorMessage = getString(R.string.guest_wrong_user_name_and_password_please_try_again);
                    break;
                case SECURITY_CODE:
                    errorMessage = getString(R.string.mob_guest_wrong_security_code_please_try_again);
                    break;
            }

            errorMessage = UtilsCore.formHtmlColoredString(errorMessage, ((AppTordanor) getApplication()).getErrorTextColor());
            // Input text is drawn in the error colour only while some previously typed value
            // remains, so after clearWrongCredentials it stays plain.
            drawEditErrorColorText = isExistsAnyWrongCredentials();
        }

        // A wrong provider id keeps the original message but still colours the typed values.
        if (ecCode != null && ecCode.equals(BaseResponseData.ErrorCode.ERROR_PID_IS_WRONG.getCode())) {
            drawEditErrorColorText = isExistsAnyWrongCredentials();
        }

        View.OnClickListener clickListener = null;
        switch (dialogPart) {
            case LINKCODE:
                clickListener = onPincodeSubmit;
                break;
            case USRPSW:
                clickListener = onUsrPswSubmit;
                break;
            case SECURITY_CODE:
                clickListener = onSecurityCodeSubmit;
                break;
        }

        guestDialog.setDialogType(dialogPart, showWarning, errorMessage, drawEditErrorColorText, clickListener);
        guestDialog.getDialogCloseBtn().setOnClickListener(onCloseDialogClick);

        // Every field is prefilled, not only the active part's, so switching parts shows the last
        // known values; null values leave a field empty.
        guestDialog.getEditTextProviderIdCode().setText(wrongPid);
        guestDialog.getEditTextProviderIdUsrPsw().setText(wrongPid);

        guestDialog.getEditTextCode().setText(wrongCode);
        guestDialog.getEditTextCode().setOnEditorActionListener(onEditorSubmitCode);

        // The username field has no editor listener, so keyboard send works only from the password
        // field for this part.
        guestDialog.getEditTextUsr().setText(wrongUsr);

        guestDialog.getEditTextPsw().setText(wrongPsw);
        guestDialog.getEditTextPsw().setOnEditorActionListener(onEditorSubmitPsw);

        guestDialog.getEditTextSecurityCode().setText(wrongSecurityCode);
        guestDialog.getEditTextSecurityCode().setOnEditorActionListener(onEditorSubmitSecurityCode);
        guestDialog.selectLastChar();

        // Covers the case where the field holds no dialog yet; normally onCreate has already built
        // it.
        if (alertDialog == null) {
            alertDialog = createAlertDialog(guestDialog);
        }

        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves only the active dialog part's text and writes null for the others, so onCreate reopens
     * exactly that part. Example: "1234" in the link code field is saved, restored into wrongCode,
     * and showWrongTypedDialog reopens the link code part; an empty field saves "" which is
     * non-null and also reopens it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG_LOGIN, "AlertDialog " + alertDialog.isShowing());
        outState.putBoolean(SAVE_INSTANCE_IS_BOTTOM_CONTAINER_SWITCHED_TO_LOGIN, isBottomContainerSwitchedToLogin);

        if (alertDialog.isShowing()) {
            outState.putBoolean(SAVE_INSTANCE_IS_DIALOG_SHOWING, true);
            switch (guestDialog.getActivePart()) {
                case LINKCODE:
                    outState.putString(SAVE_INSTANCE_STATE_CODE, guestDialog.getEditTextCode().getText().toString());
                    outState.putString(SAVE_INSTANCE_STATE_USR, null);
                    outState.putString(SAVE_INSTANCE_STATE_PSW, null);
                    outState.putString(SAVE_INSTANCE_STATE_SECURITY_CODE, null);
                    outState.putString(SAVE_INSTANCE_STATE_PROVIDER_ID, guestDialog.getEditTextProviderIdCode().getText().toString());
                    break;
                case USRPSW:
                    outState.putString(SAVE_INSTANCE_STATE_CODE, null);
                    outState.putString(SAVE_INSTANCE_STATE_USR, guestDialog.getEditTextUsr().getText().toString());
                    outState.putString(SAVE_INSTANCE_STATE_PSW, guestDialog.getEditTextPsw().getText().toString());
                    outState.putString(SAVE_INSTANCE_STATE_SECURITY_CODE, null);
                    outState.putString(SAVE_INSTANCE_STATE_PROVIDER_ID, guestDialog.getEditTextProviderIdUsrPsw().getText().toString());
                    break;
                // The security code part writes no provider id, so it is restored as null.
                case SECURITY_CODE:
                    outState.putString(SAVE_INSTANCE_STATE_CODE, null);
                    outState.putString(SAVE_INSTANCE_STATE_USR, null);
                    outState.putString(SAVE_INSTANCE_STATE_PSW, null);
                    outState.putString(SAVE_INSTANCE_STATE_SECURITY_CODE, guestDialog.getEditTextSecurityCode().getText().toString());
                    break;

            }
            // Dismissed here so the dialog does not outlive the activity window during recreation;
            // onCreate shows it again from the saved values.
            alertDialog.dismiss();
        } else {
            // With no dialog open, all values are cleared and the flag set false, which also turns
            // off the stored-preferences fallback after restore.
            outState.putString(SAVE_INSTANCE_STATE_CODE, null);
            outState.putString(SAVE_INSTANCE_STATE_USR, null);
            outState.putString(SAVE_INSTANCE_STATE_PSW, null);
            outState.putString(SAVE_INSTANCE_STATE_SECURITY_CODE, null);
            outState.putString(SAVE_INSTANCE_STATE_PROVIDER_ID, null);
            outState.putBoolean(SAVE_INSTANCE_IS_DIALOG_SHOWING, false);

        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean isSplash() {
        return true;
    }

    /**
     * Only a failed check has an effect. The label's own text is turned into the same coloured
     * HTML form used for messages; the label is shown only when message differs from it, so the
     * same notice is not displayed twice.
     */
    @Override
    public void onConnectionResult(boolean result) {
        if (!result) {
            if (tvNoServerConnection != null) {
                String textViewMessage = "";
                if (tvNoServerConnection.getText() != null) {
                    textViewMessage = tvNoServerConnection.getText().toString();
                    AppTordanor appTordanor = (AppTordanor) getApplication();
                    textViewMessage = UtilsCore.formHtmlColoredString(textViewMessage, appTordanor.getErrorTextColor());
                }
                if (message == null || !message.equals(textViewMessage)) {
                    tvNoServerConnection.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
