/*
 * Implements PIN entry for devices whose input keyboard is flagged with an issue, using one
 * EditText that holds all digits. A key listener appends digits itself on key release and swallows
 * the matching key presses, and a length filter caps the text at the PIN length. The code goes to
 * the presenter on Enter or D-pad center, or through the pre-IME hook once all digits are typed.
 * inflatePinCodeLayout must run before the other methods, since it sets the EditText they use.
 */
package com.tordanor.android.stb.ui.pincode;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.ui.common.pincode.EditTextWithKeyImeListener;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

public class PinCodeMeanUIStrategy implements PinCodeUIStrategy {

    /**
     * Set by inflatePinCodeLayout; null before it.
     */
    private EditText pinCodeTv;

    @Nullable
    private PinCodeLogicPresenter pinCodeLogic;

    /**
     * Digits are written by this listener rather than by the EditText's own key handling, so the
     * text changes only on key release.
     */
    private View.OnKeyListener numbersKeyListenerForSingleTV = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("PINCODE", " numbersKeyListenerForSingleTV " + keyCode);
            // The listener is only meant for text views; any other view makes it throw.
            if (!(v instanceof TextView)) {
                throw new ClassCastException("this view does not extend the TextView ");
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Starts from the current text, so for example text 12 plus a release of key 3
                // becomes 123. Once four digits are present, the length filter drops further
                // digits on setText.
                StringBuilder currentText = new StringBuilder((((TextView) v).getText()));

                boolean isSet = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        currentText.append("0");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_1:
                        currentText.append("1");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_2:
                        currentText.append("2");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_3:
                        currentText.append("3");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_4:
                        currentText.append("4");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_5:
                        currentText.append("5");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_6:
                        currentText.append("6");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_7:
                        currentText.append("7");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_8:
                        currentText.append("8");
                        isSet = true;
                        break;
                    case KeyEvent.KEYCODE_9:
                        currentText.append("9");
                        isSet = true;
                        break;
                }
                if (isSet) {
                    ((TextView) v).setText(currentText.toString());
                    return true;
                }
            } else {
                // Presses and repeats of digit keys are consumed so the EditText does not insert
                // the digit a second time.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        return true;
                }
            }
            // Non-digit keys are left to the view's normal handling.
            return false;
        }
    };

    PinCodeMeanUIStrategy() {
    }

    @Override
    public View inflatePinCodeLayout(Context context, ViewGroup parent) {
        View pinCodeContent = LayoutInflater.from(context).inflate(R.layout.stb_pincode_layout_for_magic_devices, parent);
        pinCodeTv = (EditText) pinCodeContent.findViewById(R.id.pin_code_tv_1);
        return pinCodeContent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean onKeyUpComplete = false;
        switch (keyCode) {
            // Left and right are consumed so D-pad focus does not leave the single field.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                onKeyUpComplete = true;
            }
            break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Submission is skipped when no presenter is set yet, but the key still counts as
                // handled.
                if (pinCodeLogic != null) {
                    pinCodeLogic.pinCodeEntered();
                }
                onKeyUpComplete = true;
                break;
        }
        return onKeyUpComplete;
    }

    @Override
    public String getEnteredPinCode() {
        return pinCodeTv.getText().toString();
    }

    @Override
    public void resetPinCode() {
        // Focus comes first, then the text is cleared, so the field is empty and ready for the
        // first digit.
        pinCodeTv.requestFocus();
        pinCodeTv.setText("");
    }

    @Override
    public void resetPinViewFocus() {
        pinCodeTv.clearFocus();
    }

    @Override
    public void onPinPassed() {
    }

    @Override
    public void preparePinCodeTVs(float pinCodeTextSize) {
        InputFilter[] FilterArray = new InputFilter[1];
        // The filter uses PIN_NUMBER_COUNT, so at most four characters are kept.
        FilterArray[0] = new InputFilter.LengthFilter(PinCodeLayout.PIN_NUMBER_COUNT);

        // A transformation method changes only how the text is displayed; getEnteredPinCode still
        // reads the raw digits.
        final PinCodeUtils.AsteriskPasswordTransformationMethod transformationMethod = new PinCodeUtils.AsteriskPasswordTransformationMethod();
        (pinCodeTv).setTransformationMethod(transformationMethod);

        pinCodeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
        pinCodeTv.setFilters(FilterArray);
        pinCodeTv.setOnKeyListener(numbersKeyListenerForSingleTV);
        pinCodeTv.requestFocus();
    }

    @Override
    public void setLocked(boolean isLocked) {
    }

    @Override
    public void setPinLogicPresenter(final PinCodeLogicPresenter listener) {
        this.pinCodeLogic = listener;
        // The pre-IME hook is installed only when the inflated field is an
        // EditTextWithKeyImeListener; a plain EditText relies on the key listener and onKeyUp
        // alone.
        if (pinCodeTv instanceof EditTextWithKeyImeListener) {
            ((EditTextWithKeyImeListener) pinCodeTv).setKeyPreImeListener(new EditTextWithKeyImeListener.KeyPreImeListener() {
                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    boolean preImeHandled = false;
                    Log.d("PINCODE", "onKeyPreIme ");
                    String newPinCode = getEnteredPinCode();
                    // Once the field holds exactly four digits, the release of any key submits the
                    // code and is consumed before the input method sees it.
                    if (newPinCode != null && newPinCode.length() == PinCodeLayout.PIN_NUMBER_COUNT
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        if (pinCodeLogic != null) {
                            pinCodeLogic.pinCodeEntered();
                        }
                        preImeHandled = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        // With fewer digits, releasing Back hides the keyboard, and the result of
                        // hideKeyboard decides whether the key counts as handled.
                        preImeHandled = UtilsCore.hideKeyboard(pinCodeTv);
                    }
                    return preImeHandled;
                }
            });
        }
    }
}
