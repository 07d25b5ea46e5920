/*
 * Builds, in code, a dialog holding the media name, a masked numeric PIN field and a hidden
 * wrong-PIN line, and drives it through the PinCodeView methods. The PIN is not checked here: OK,
 * from the button or the keyboard's Done, only notifies the listener. The listener then reads
 * getEnteredPinCode and calls showLayoutWithIncorrectPinCodeMessage or showLayout(false). The
 * dialog is built once in the constructor and reused by each showPinCode. After destroy,
 * showLayout does nothing.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

/**
 * PIN entry of the EPG list: a dialog asking the PIN of a locked channel before its programmes are shown.
 * Its OK and Cancel buttons are reported to the {@link PinCodeLayoutButtonClickListener}.
 */
public class EpgPinCodeViewManager implements PinCodeView {

    /**
     * Used to build the views and to hand out the application context.
     */
    private final Context context;
    @Nullable
    private PinCodeLayoutButtonClickListener buttonClickListener;
    @Nullable
    private AlertDialog dialog;
    private final EditText pinCodeEdit;
    private final TextView mediaNameTv;
    private final TextView incorrectTv;

    public EpgPinCodeViewManager(Context context, @Nullable PinCodeLayoutButtonClickListener buttonClickListener) {
        this.context = context;
        this.buttonClickListener = buttonClickListener;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);

        mediaNameTv = new TextView(context);
        mediaNameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(mediaNameTv);

        pinCodeEdit = new EditText(context);
        pinCodeEdit.setGravity(Gravity.CENTER_HORIZONTAL);
        pinCodeEdit.setSingleLine(true);
        // The numeric password input type asks for a number keyboard, and the transformation
        // method set next decides how the digits are masked.
        pinCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinCodeEdit.setTransformationMethod(new PinCodeUtils.AsteriskPasswordTransformationMethod());
        pinCodeEdit.setHint(R.string.mob_pin_code_hint);
        pinCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Done on the keyboard acts like the OK button; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onOk();
                    return true;
                }
                return false;
            }
        });
        content.addView(pinCodeEdit);

        incorrectTv = new TextView(context);
        incorrectTv.setGravity(Gravity.CENTER_HORIZONTAL);
        incorrectTv.setText(R.string.mob_pin_code_incorrect);
        // The error colour is used only when the application is AppTordanor; otherwise the message
        // keeps the default text colour.
        if (context.getApplicationContext() instanceof AppTordanor) {
            incorrectTv.setTextColor(((AppTordanor) context.getApplicationContext()).getErrorTextColor());
        }
        // INVISIBLE rather than GONE keeps its space, so the dialog does not change height when
        // the message appears.
        incorrectTv.setVisibility(View.INVISIBLE);
        content.addView(incorrectTv);

        // The positive button gets a null listener from the builder. A listener set there would
        // close the dialog after every click.
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel hides the keyboard before telling the listener; the dialog itself
                        // is dismissed by the builder button as usual.
                        hideKeyboard();
                        if (EpgPinCodeViewManager.this.buttonClickListener != null) {
                            EpgPinCodeViewManager.this.buttonClickListener.onCancelButtonClickListener();
                        }
                    }
                })
                .create();
        // The OK button exists only once the dialog is shown, so its View click listener is
        // attached in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // the dialog stays open while the PIN is wrong
                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOk();
                    }
                });
            }
        });
    }

    /**
     * OK neither closes the dialog nor hides the keyboard; the listener decides what follows.
     */
    private void onOk() {
        if (buttonClickListener != null) {
            buttonClickListener.onOKButtonClickListener();
        }
    }

    private void hideKeyboard() {
        UtilsCore.hideKeyboard(pinCodeEdit);
    }

    @Override
    public void resetPinCode() {
        pinCodeEdit.setText("");
    }

    @Override
    public void resetFocus() {
        pinCodeEdit.clearFocus();
        hideKeyboard();
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // Each showing starts with an empty field and the wrong-PIN line hidden. A null media
        // object shows an empty name.
        resetPinCode();
        incorrectTv.setVisibility(View.INVISIBLE);
        mediaNameTv.setText(mediaObject != null ? mediaObject.getName() : "");
        showLayout(true);
        // Focus is requested after the dialog is shown, so the field is ready for typing.
        pinCodeEdit.requestFocus();
    }

    @Override
    public void showLayout(boolean isVisible) {
        // After destroy the dialog is null and this is a no-op.
        if (dialog == null) {
            return;
        }
        if (isVisible) {
            // The isShowing checks make repeated show or hide calls harmless.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            // Hiding also clears the wrong-PIN line, so the next showing starts without it.
            incorrectTv.setVisibility(View.INVISIBLE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        // The entered text is kept here; clearing it is left to resetPinCode.
        incorrectTv.setVisibility(View.VISIBLE);
        showLayout(true);
    }

    @Nullable
    @Override
    public String getEnteredPinCode() {
        String pinCode = pinCodeEdit.getText().toString();
        // Empty input comes back as null, not an empty string, so callers test for null to find no
        // entry.
        return pinCode.isEmpty() ? null : pinCode;
    }

    @NonNull
    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Closes the dialog and drops the listener (the list is detached).
     */
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Dropping the listener as well means a late OK or Cancel reaches nobody.
        dialog = null;
        buttonClickListener = null;
    }

    public interface PinCodeLayoutButtonClickListener {
        void onCancelButtonClickListener();

        void onOKButtonClickListener();
    }
}
