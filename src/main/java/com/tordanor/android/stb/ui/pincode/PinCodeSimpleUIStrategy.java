/*
 * Drives a PIN entry screen built from up to four single-digit fields. The layout is inflated
 * first, then the fields are set up to mask their text, take digits from the remote and notify a
 * shared watcher. Each digit key release writes that digit into the focused field. The watcher
 * then either reports a complete four-character PIN to the logic presenter or moves focus to the
 * first empty field. Enter or centre on the D-pad also asks the presenter to check the PIN.
 */
package com.tordanor.android.stb.ui.pincode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.stb.R;

import java.util.ArrayList;

public class PinCodeSimpleUIStrategy implements PinCodeUIStrategy {

    /**
     * First digit field, looked up without a null check; later used to start focus when the PIN is
     * reset.
     */
    private EditText pinCodeTv1;
    /**
     * Digit fields in on-screen order. The order decides how digits are joined into the PIN and
     * which empty field gets focus next; it is null until inflatePinCodeLayout runs.
     */
    private @Nullable
    ArrayList<View> editTextsList;
    /**
     * Receives the pinCodeEntered call; every use is null-checked, so a missing presenter just
     * means nothing is submitted.
     */
    private @Nullable
    PinCodeLogicPresenter pinCodeLogic;

    PinCodeSimpleUIStrategy() {
    }

    /**
     * Inflates the layout into the parent and builds the field list; it must run before
     * preparePinCodeTVs and the other methods that walk the list.
     */
    @Override
    public View inflatePinCodeLayout(@NonNull Context context, @Nullable ViewGroup parentLayout) {
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.stb_pincode_layout, parentLayout);
        pinCodeTv1 = v.findViewById(R.id.pin_code_tv_1);
        EditText pinCodeTv2 = v.findViewById(R.id.pin_code_tv_2);
        EditText pinCodeTv3 = v.findViewById(R.id.pin_code_tv_3);
        EditText pinCodeTv4 = v.findViewById(R.id.pin_code_tv_4);
        editTextsList = new ArrayList<>(4);
        editTextsList.add(pinCodeTv1);
        // Fields two to four are added only if the layout has them, so the list can hold fewer
        // than four entries.
        if (pinCodeTv2 != null) {
            editTextsList.add(pinCodeTv2);
        }
        if (pinCodeTv3 != null) {
            editTextsList.add(pinCodeTv3);
        }
        if (pinCodeTv4 != null) {
            editTextsList.add(pinCodeTv4);
        }
        return v;
    }

    @Override
    public void setLocked(boolean locked) {

    }

    @Override
    public void setPinLogicPresenter(@NonNull PinCodeLogicPresenter pinCodeLogicPresenter) {
        pinCodeLogic = pinCodeLogicPresenter;
    }

    /**
     * Consumes left/right without moving focus and treats Enter or centre as a submit request. Any
     * other key returns false so the caller can handle it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("PINCODE", " onKeyUp " + keyCode);
        boolean isProcess = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (pinCodeLogic != null) {
                    pinCodeLogic.pinCodeEntered();
                }
                break;
            default:
                isProcess = false;
        }
        return isProcess;
    }

    /**
     * Joins the text of every field in list order, so fields holding "1", "", "3", "4" give "134".
     */
    @Override
    public String getEnteredPinCode() {
        StringBuilder stringBuilder = new StringBuilder(4);
        for (View tv : editTextsList) {
            stringBuilder.append(((TextView) tv).getText());
        }
        return stringBuilder.toString();
    }

    /**
     * Clearing the fields fires the text watcher, if it is attached, which moves focus to the
     * first empty field.
     */
    @Override
    public void resetPinCode() {
        pinCodeTv1.findFocus();
        for (View tv : editTextsList) {
            ((TextView) tv).setText("");
        }
    }

    @Override
    public void resetPinViewFocus() {
        for (View tv : editTextsList) {
            tv.clearFocus();
        }
    }

    /**
     * Shared by all fields: after any edit it re-reads the whole PIN rather than only the changed
     * field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("PINCODE", " afterTextChanged " + s);
            String pinCode = getEnteredPinCode();
            // Submits only when exactly four characters are present, for example "1234". A shorter
            // PIN such as "12" falls through to the focus step.
            if (pinCode != null && pinCode.length() == 4) {
                if (pinCodeLogic != null) {
                    pinCodeLogic.pinCodeEntered();
                }
            } else {
                // Moves focus to the first empty field, so after typing into field two focus goes
                // to field three.
                editTextsList.get(findEmptyPinCodeTV()).requestFocus();
            }
        }
    };

    /**
     * Handles digit keys itself instead of letting the field insert characters.
     */
    private View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("PINCODE", " numbersKeyListener " + keyCode + "\n v.isFocused()" + v.isFocused());
            if (!(v instanceof TextView)) {
                throw new ClassCastException("this view does not extend the TextView ");
            }

            // The digit is written on key release and replaces the field's whole content, so each
            // field holds at most one digit. The setText call triggers the text watcher.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        ((EditText) v).setText("0");
                        return true;
                    case KeyEvent.KEYCODE_1:
                        ((EditText) v).setText("1");
                        return true;
                    case KeyEvent.KEYCODE_2:
                        ((EditText) v).setText("2");
                        return true;
                    case KeyEvent.KEYCODE_3:
                        ((EditText) v).setText("3");
                        return true;
                    case KeyEvent.KEYCODE_4:
                        ((EditText) v).setText("4");
                        return true;
                    case KeyEvent.KEYCODE_5:
                        ((EditText) v).setText("5");
                        return true;
                    case KeyEvent.KEYCODE_6:
                        ((EditText) v).setText("6");
                        return true;
                    case KeyEvent.KEYCODE_7:
                        ((EditText) v).setText("7");
                        return true;
                    case KeyEvent.KEYCODE_8:
                        ((EditText) v).setText("8");
                        return true;
                    case KeyEvent.KEYCODE_9:
                        ((EditText) v).setText("9");
                        return true;
                }
            } else {
                // Down and repeat events for digits are consumed so the field never inserts its
                // own copy of the digit. Non-digit keys return false.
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
            return false;
        }
    };

    @Override
    public void onPinPassed() {

    }

    /**
     * Must be called after inflation. The type check on the first field decides whether any of the
     * fields get a listener, masking or the pixel text size.
     */
    @Override
    public void preparePinCodeTVs(final float textSize) {
        View v = editTextsList.get(0);
        if (v instanceof TextView) {

            // One masking instance is shared across all fields.
            PinCodeUtils.AsteriskPasswordTransformationMethod passMethod = new PinCodeUtils.AsteriskPasswordTransformationMethod();
            for (View tv : editTextsList) {
                tv.setOnKeyListener(numbersKeyListener);
                ((TextView) tv).setTransformationMethod(passMethod);
                ((TextView) tv).addTextChangedListener(textWatcher);
                ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Returns the index of the first field with empty text, for example 2 when only the first two
     * hold digits, or -1 when none is empty.
     */
    private int findEmptyPinCodeTV() {
        int result = -1;
        for (int i = 0; i < editTextsList.size(); i++) {
            View v = editTextsList.get(i);
            if (v instanceof TextView &&
                    TextUtils.isEmpty(((TextView) v).getText())) {
                result = i;
                break;
            }
        }
        return result;
    }
}
