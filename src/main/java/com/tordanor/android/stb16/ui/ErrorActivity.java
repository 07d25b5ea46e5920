/*
 * Shows an error screen built from three intent extras: a message, a wrongly typed code and a
 * response code. The response code picks one of two layouts and decides whether the button that
 * opens CodeActivity is shown and focused. On creation the screen also fills in MAC address,
 * serial number and app version from stored login data, and starts a server connection check whose
 * callback reveals a no-connection label when it fails. Enter, D-pad center or the try-again
 * button restart the init flow, and back restores RequestEngine's base URL after leaving.
 */
package com.tordanor.android.stb16.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.network.CheckConnectionAsyncTask;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb16.R;

public class ErrorActivity extends AppCompatActivity implements CheckConnectionAsyncTask.ConnectionResult {

    public static final String TAG_LOGIN = "LOGIN"; //debug
    public static final int PERMISSION_RESULT = 200;
    public static final String RESULT_CODE_202 = "202";
    public static final String RESULT_CODE_204 = "204";
    public static final String RESULT_CODE_401 = "401";
    public static final String RESULT_CODE_403 = "403";
    private String message;
    private String ecCode;
    private String wrongCode;
    private View tvNoServerConnection;
    /**
     * Created with the activity, which receives the result through onConnectionResult; an
     * AsyncTask can execute only once, so each activity instance runs the check a single time from
     * onCreate, and onDestroy cancels and releases it.
     */
    private CheckConnectionAsyncTask asyncTaskForCheckServerConnection = new CheckConnectionAsyncTask(ErrorActivity.this);

    /**
     * Opens code entry, then hides the clicked button; INVISIBLE keeps its space in the layout so
     * the screen does not shift.
     */
    private View.OnClickListener startCodeActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CodeActivity.enterCode(ErrorActivity.this);
            v.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getIntent().getStringExtra("error_message");
        wrongCode = getIntent().getStringExtra("INTENT_PARAM_WRONG_CODE");
        ecCode = getIntent().getStringExtra("wrong_response_code");
        // A response code of 401 or EC10 selects the 401 layout; any other value, including a
        // missing extra, uses the general error layout.
        if (ecCode != null && (ecCode.equals("401") || ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode()))) {
            setContentView(R.layout.activity_error_401_stb16);
        } else {
            setContentView(R.layout.activity_error_stb16);
        }
        Log.d("88888888", "mes=" + message);
        // The wrong-code text takes precedence: the error message is shown only when no wrong code
        // extra was passed.
        if (!showWrongTypedCode()) {
            showErrorText();
        }
        showMacAndSerial();
        Button btnStartCodeActivity = findViewById(R.id.button_to_code_activity);
        btnStartCodeActivity.setOnClickListener(startCodeActivity);

        // Stays hidden until onConnectionResult reports a failed check.
        tvNoServerConnection = findViewById(R.id.tv_no_server_connection);
        tvNoServerConnection.setVisibility(View.INVISIBLE);

        // The code-entry button is made visible and focused only for 204, 401, EC10 and EC12; for
        // other codes it keeps whatever visibility the layout gives it.
        if (ecCode != null && (ecCode.equals("204") || ecCode.equals("401") || ecCode.equals(BaseResponseData.ErrorCode.EC10.getCode())
                || ecCode.equals(BaseResponseData.ErrorCode.EC12.getCode()))) {
            btnStartCodeActivity.setVisibility(View.VISIBLE);
            btnStartCodeActivity.requestFocus();
        }

        // Checks the URL RequestEngine currently holds; the outcome arrives asynchronously in
        // onConnectionResult.
        asyncTaskForCheckServerConnection.execute(RequestEngine.getInstance((AppTordanor) getApplication()).getHttpUrl());
        View tryAgainBtn = findViewById(R.id.try_again_btn);
        // findViewById returns null when the inflated layout has no such view, so the listener is
        // attached only if this layout includes the button.
        if (tryAgainBtn != null) {
            tryAgainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitStb16Activity.startInit(ErrorActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) allows the running check to be interrupted, so its result is not delivered
        // to a destroyed activity.
        asyncTaskForCheckServerConnection.cancel(true);
        asyncTaskForCheckServerConnection = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key release; returning true consumes the key so the default handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            InitStb16Activity.startInit(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, resetting RequestEngine
        // to its base URL.
        RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
    }

    /**
     * Null MAC or serial values are replaced by placeholder strings. A label prefix is added only
     * when the matching caption view is absent or not visible, e.g. a hidden MAC caption and null
     * MAC give the MAC label, a space, then the null placeholder.
     */
    private void showMacAndSerial() {
        TextView textMac = findViewById(R.id.main_error_mac);
        TextView textSerial = findViewById(R.id.main_error_serial);
        TextView textMacCaption = findViewById(R.id.main_error_mac_caption);
        TextView textSerialCaption = findViewById(R.id.main_error_serial_caption);

        TextView textVersion = findViewById(R.id.main_error_app_version);
        if (textVersion != null)
            textVersion.setText(QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getApplication()));

        LoginData loginData = LogInUtil.getLoginData(getApplicationContext());
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();

        if (macAddress == null) {
            macAddress = getString(R.string.stb16_null_macAddress_text);
        }
        if (serialNumber == null) {
            serialNumber = getString(R.string.stb16_null_serialNumber_text);
        }

        if (textMacCaption == null || (textMacCaption.getVisibility() != View.VISIBLE))
            macAddress = getString(R.string.stb16_error_text_MAC) + " " + macAddress;
        if (textSerialCaption == null || (textSerialCaption.getVisibility() != View.VISIBLE))
            serialNumber = getString(R.string.stb16_error_text_serial) + " " + serialNumber;

        textMac.setText(macAddress);
        textSerial.setText(serialNumber);
    }

    /**
     * Splits the message on newlines and parses each line as HTML, appending a newline and the
     * response code after every line, so "A\nB" with code "204" renders as "A", "204B", "204".
     */
    private void showErrorText() {
        TextView textError = findViewById(R.id.main_error_text);
        if (textError != null) {
            String[] messages = message.split("\n");

            SpannableStringBuilder htmlMessage = new SpannableStringBuilder();
            for (String m : messages) {
                htmlMessage.append(Html.fromHtml(m));
                htmlMessage.append("\n");
                htmlMessage.append(ecCode != null ? ecCode : "");
            }

            Log.d(TAG_LOGIN, htmlMessage.toString());
            textError.setText(htmlMessage);
        }
    }


    /**
     * Clears the view first; with no wrong code extra it hides the view and returns false,
     * otherwise it shows the input-code text, the code and the is-wrong text joined without
     * separators and returns true.
     */
    private boolean showWrongTypedCode() {
        TextView mWrongTypedCode = findViewById(R.id.wrong_typed_code);
        mWrongTypedCode.setText("");
        if (wrongCode == null) {
            mWrongTypedCode.setVisibility(View.GONE);
            return false;
        } else {
            String mErrorCode = getString(R.string.stb16_error_text_input_code) + wrongCode + getString(R.string.stb16_error_text_is_wrong);
            mWrongTypedCode.setText(mErrorCode);
            return true;
        }
    }

    @Override
    public void onConnectionResult(boolean result) {
        // Only a failed check changes the UI; a successful one leaves the label hidden.
        if (!result && tvNoServerConnection != null) {
            tvNoServerConnection.setVisibility(View.VISIBLE);
        }
    }
}
