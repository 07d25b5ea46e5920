/*
 * Shows a code entry field and passes the trimmed code to InitStb16Activity as an intent extra,
 * then closes itself. This happens on either the keyboard's Done action or the OK button, and both
 * paths share signInWithCode. enterCode opens the screen from the given context.
 */
package com.tordanor.android.stb16.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb16.R;

/**
 * The activation code screen of the error screen: the typed code is signed in with by InitStb16Activity.
 */
public class CodeActivity extends AppCompatActivity {

    private EditText codeEdit;

    public static void enterCode(Context context) {
        context.startActivity(new Intent(context, CodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_stb16);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action signs in. Other actions return false, so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signInWithCode();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.code_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithCode();
            }
        });
        // Focus starts in the field, so typing goes there at once.
        codeEdit.requestFocus();
    }

    private void signInWithCode() {
        String code = codeEdit.getText().toString().trim();
        // An empty or whitespace-only code is ignored and the screen stays open.
        if (code.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, InitStb16Activity.class);
        intent.putExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE, code);
        startActivity(intent);
        // finish() drops this screen from the back stack, so going back from InitStb16Activity
        // does not return here.
        finish();
    }
}
