/*
 * Shows a four-digit PIN entry panel for a protected media item and reports a completed entry to a
 * PinCodeLogicPresenter. Styled sizes and padding are read before the layout is inflated, and the
 * four one-digit fields are sized from the font metrics of the PIN text size. If no PIN size was
 * styled, it is derived from the measured width on the first measure pass. Digit keys write
 * straight into the focused field; a text watcher then moves focus to the first empty field or,
 * once the combined text is four characters, calls pinCodeEntered, which Enter or D-pad centre
 * also call. With no presenter set, entries are ignored.
 */
package com.tordanor.android.stb16.ui.common.pincode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;

public class PinCodeLayout extends FrameLayout implements PinCodeView, PinCodeClient {

    private static final int PIN_CODE_ANIMATION_DURATION = 400;
    /**
     * Each field is WIDTH_RATIO wide to HEIGHT_RATIO tall, so its height is 4/3 of its width.
     */
    private static final int WIDTH_RATIO = 3;
    private static final int HEIGHT_RATIO = 4;

    /**
     * Pixel size of the PIN digits; it stays 0 until it is styled or derived in onMeasure.
     */
    private float pinCodeTextSize;
    private float captionTextSize;
    private float warningTextSize;
    private int innerPadding;

    private ViewGroup pinCodeTvsLayout;

    private TextView incorrectTv;

    private EditText pinCodeTv1;
    private EditText pinCodeTv2;
    private EditText pinCodeTv3;
    private EditText pinCodeTv4;

    /**
     * The four fields in entry order; indexes into this list are what findEmptyPinCodeTV returns
     * and what the watcher focuses.
     */
    private ArrayList<View> editTextsList;
    private TextView mediaNameTv;

    /**
     * Nullable; every call on it is guarded, so the view works with no presenter.
     */
    private @Nullable
    PinCodeLogicPresenter pinCodeLogic;
    /**
     * Read from style attributes; when true, initComponent calls
     * PinCodeUtils.resetLastSuccessTime.
     */
    private boolean isResetSuccessTime;
    private boolean isAnimated;

    private final Runnable resetCode = new Runnable() {
        @Override
        public void run() {
            resetPinCode();
        }
    };

    public PinCodeLayout(Context context) {
        super(context);
        // Attributes are read before initComponent because it applies the caption, warning and
        // padding sizes they set.
        obtainStyleAttributes(null, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainStyleAttributes(attrs, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent(context);
    }

    @TargetApi(21)
    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // Inflating into this view makes the layout's views children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_pincode_layout, this);

        mediaNameTv = (TextView) findViewById(R.id.pin_code_channel_name);
        mediaNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        mediaNameTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        pinCodeTv1 = (EditText) findViewById(R.id.pin_code_tv_1);
        pinCodeTv2 = (EditText) findViewById(R.id.pin_code_tv_2);
        pinCodeTv3 = (EditText) findViewById(R.id.pin_code_tv_3);
        pinCodeTv4 = (EditText) findViewById(R.id.pin_code_tv_4);

        TextView warningTv = (TextView) findViewById(R.id.pin_code_warning);
        warningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        warningTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        incorrectTv = (TextView) findViewById(R.id.pin_code_incorrect_password_tv);
        // The incorrect-PIN message starts INVISIBLE, keeping its space in the layout, and is
        // shown only by showLayoutWithIncorrectPinCodeMessage.
        incorrectTv.setVisibility(View.INVISIBLE);
        incorrectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        incorrectTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        if (isResetSuccessTime) {
            PinCodeUtils.resetLastSuccessTime();
        }

        editTextsList = new ArrayList<View>(4);
        editTextsList.add(pinCodeTv1);
        editTextsList.add(pinCodeTv2);
        editTextsList.add(pinCodeTv3);
        editTextsList.add(pinCodeTv4);

        pinCodeTvsLayout = (ViewGroup) findViewById(R.id.pin_code_tvs);
        pinCodeTvsLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        preparePinCodeTVs();
    }

    private void preparePinCodeTVs() {
        // Only the first field's type is checked; all four are then treated as TextViews and share
        // one size computed from it.
        View tv = editTextsList.get(0);
        if (tv instanceof TextView) {
            PinCodeUtils.AsteriskPasswordTransformationMethod passwordTransformationMethod = new PinCodeUtils.AsteriskPasswordTransformationMethod();

            // Width equals the font's line height; for example, a 30px line gives a width of 30
            // and a height of 30*4/3 = 40.
            float height = getNewPinCodeTVSize((TextView) tv);
            float width = height;

            for (View view : editTextsList) {
                // Runs at construction and again from onMeasure; removing the watcher before
                // adding it keeps each field from getting it twice.
                view.setOnKeyListener(numbersKeyListener);
                ((TextView) view).setTransformationMethod(passwordTransformationMethod);
                ((TextView) view).removeTextChangedListener(textWatcher);
                ((TextView) view).addTextChangedListener(textWatcher);

                view.getLayoutParams().width = (int) width;
                // The (int) cast binds to height alone, so 31.5 becomes 31 and the height is
                // 31*4/3 = 41 by integer division.
                view.getLayoutParams().height = ((int) height * HEIGHT_RATIO / WIDTH_RATIO);

                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
                Log.d("PINCODE", "pinCodeTextSize/height/weight = " + height
                        + "////pinCodeTv1.getMeasuredWidth()+/" + pinCodeTv1.getMeasuredWidth()
                        + "//pinCodeTv1.getMeasuredHeight/" + pinCodeTv1.getMeasuredHeight());
            }
        }
    }

    private float getNewPinCodeTVSize(TextView tv) {
        float height;
        // The text size is set on the field first so its Paint's font metrics reflect
        // pinCodeTextSize; the returned height is bottom minus top of those metrics.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
        float txt_Size = tv.getTextSize();
        Log.d("pinCodeTextSize", "pinCodeTextSize = " + pinCodeTextSize);
        Log.d("pinCodeTextSize", "txt_Size = " + txt_Size);
        Log.d("pinCodeTextSize", "tv.getPaint().getFontMetrics().bottom-tv.getPaint().getFontMetrics().top = " + (tv.getPaint().getFontMetrics().bottom - tv.getPaint().getFontMetrics().top));

        height = tv.getPaint().getFontMetrics().bottom - tv.getPaint().getFontMetrics().top;
        return height;
    }

    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes the PIN size is left at 0 and isAnimated and isResetSuccessTime stay
        // false, so onMeasure derives the PIN size.
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16PinCodeLayout, defStyleAttr, defStyleRes);
            try {
                captionTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_caption_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size));
                warningTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_warning_size, getContext().getResources().getDimension(R.dimen.stb16_text_size_large));
                isAnimated = typedArray.getBoolean(R.styleable.Stb16PinCodeLayout_animation, false);
                innerPadding = (int) typedArray.getDimension(R.styleable.Stb16PinCodeLayout_inner_padding, getContext().getResources().getDimension(R.dimen.stb16_pin_code_default_inner_padding));
                isResetSuccessTime = typedArray.getBoolean(R.styleable.Stb16PinCodeLayout_reset_success_time, false);
                pinCodeTextSize = typedArray.getDimension(R.styleable.Stb16PinCodeLayout_text_pin_code_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size));
            } catch (Exception ex) {
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(ex);
                ex.printStackTrace();
            } finally {
                // recycle runs in finally so the TypedArray is released even when reading fails.
                typedArray.recycle();
            }
        } else {
            captionTextSize = getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size);
            warningTextSize = getContext().getResources().getDimension(R.dimen.stb16_text_size_large);
            innerPadding = (int) getContext().getResources().getDimension(R.dimen.stb16_pin_code_default_inner_padding);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only while no PIN size is known. width/8 is capped at the default dimension, so a
        // 1000px width gives 125, which is reduced to the default if that is smaller. A width
        // under 8px yields 0, and the branch runs again on the next pass.
        if (pinCodeTextSize == 0) {
            pinCodeTextSize = MeasureSpec.getSize(widthMeasureSpec) / 8;
            float defaultSize = getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size);
            pinCodeTextSize = pinCodeTextSize > defaultSize ? defaultSize : pinCodeTextSize;
            Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//widthMeasureSpec/" + widthMeasureSpec + "//heightMeasureSpec/" + heightMeasureSpec);
            // The fields are resized with the new size, which changes their layout params during
            // measure.
            preparePinCodeTVs();
        }
        Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//pinCodeTv1.getMeasuredWidth()/" + pinCodeTv1.getMeasuredWidth() + "//pinCodeTv1.getMeasuredHeight/" + pinCodeTv1.getMeasuredHeight());
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The soft keyboard is hidden for INVISIBLE as well as GONE.
        if (visibility != View.VISIBLE) {
            UtilsCore.hideKeyboard(this);
        }
    }

    /**
     * Attached to every field. On key up, a digit key replaces the field's text with that digit,
     * which triggers the text watcher; on other actions digit keys are only consumed, so the
     * EditText never inserts them itself. Other keys return false and go on to default handling.
     */
    View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean possibleCode = false;

            // A non-TextView target throws at once, before any key is examined.
            if (!(v instanceof TextView)) {
                throw new ClassCastException("this view does not extend the TextView ");
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        ((EditText) v).setText("0");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_1:
                        ((EditText) v).setText("1");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_2:
                        ((EditText) v).setText("2");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_3:
                        ((EditText) v).setText("3");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_4:
                        ((EditText) v).setText("4");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_5:
                        ((EditText) v).setText("5");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_6:
                        ((EditText) v).setText("6");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_7:
                        ((EditText) v).setText("7");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_8:
                        ((EditText) v).setText("8");
                        possibleCode = true;
                        break;
                    case KeyEvent.KEYCODE_9:
                        ((EditText) v).setText("9");
                        possibleCode = true;
                        break;
                    default:
                        break;
                }
            } else {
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
                        possibleCode = true;
                        break;
                    default:
                        break;
                }
            }

            return possibleCode;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("PINCODE", " afterTextChanged \npinCodeLogic != null  " + (pinCodeLogic != null));
            String pinCode = getEnteredPinCode();
            // Compares the combined length with four; for example, fields "1", "", "3", "" give
            // "13", so focus moves to index 1, the first empty field.
            if (pinCode != null && pinCode.length() == editTextsList.size()) {
                if (pinCodeLogic != null) {
                    pinCodeLogic.pinCodeEntered();
                }
            } else {
                int emptyPinView = findEmptyPinCodeTV();
                editTextsList.get(emptyPinView).requestFocus();
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        Log.d("PINCODE", " " + event);
        switch (keyCode) {
            // Left and right key-ups are consumed and do nothing, so they never reach the
            // superclass.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            // Calls pinCodeEntered without checking how many digits have been entered.
            case KeyEvent.KEYCODE_ENTER:
                result = true;
                if (pinCodeLogic != null) {
                    pinCodeLogic.pinCodeEntered();
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void resetPinCode() {
        // Clearing each field fires the text watcher, whose first-empty lookup then puts focus on
        // the first field.
        pinCodeTv1.setSelected(true);
        pinCodeTv1.setText("");
        pinCodeTv2.setText("");
        pinCodeTv3.setText("");
        pinCodeTv4.setText("");
    }

    @Override
    public void resetFocus() {
        // Each field loses focus before the layout itself does.
        for (View view : editTextsList) {
            view.clearFocus();
        }
        clearFocus();
    }



    @Override
    public void showPinCode(MediaObject mediaObject) {
        // The caption embeds the item's name; the error message is hidden and the fields are
        // cleared on every show.
        mediaNameTv.setText(getContext().getString(R.string.stb16_pin_code_channel_is_password_protected, mediaObject.getName()));
        incorrectTv.setVisibility(View.INVISIBLE);
        showLayout(true);
        resetPinCode();
    }

    @Override
    public void showLayout(boolean isVisible) {
        Log.d("ANIM", "showLayout " + isVisible);
        // Both branches give VISIBLE for true and GONE for false; isAnimated changes only the log
        // output.
        if (isAnimated) {
            if (isVisible) {
                Log.d("ANIM", "show ");
                setVisibility(View.VISIBLE);
            } else {
                Log.d("ANIM", "hide ");
                setVisibility(View.GONE);
            }
        } else {
            setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setLocked(boolean isLocked) {
    }

    @Override
    public void setPinLogicPresenter(PinCodeLogicPresenter listener) {
        this.pinCodeLogic = listener;
    }

    @Override
    public void onPinPassed() {
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        // Only reveals the message; the fields keep their digits.
        if (incorrectTv != null) {
            incorrectTv.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getEnteredPinCode() {
        // Returns null only if a field was not found in the inflated layout; otherwise it returns
        // the four texts joined in order.
        if (pinCodeTv1 != null && pinCodeTv2 != null && pinCodeTv3 != null && pinCodeTv4 != null) {
            return pinCodeTv1.getText().toString()
                    + pinCodeTv2.getText().toString()
                    + pinCodeTv3.getText().toString()
                    + pinCodeTv4.getText().toString();
        }
        return null;
    }

    @NonNull
    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * Index of the first field with empty text, or -1 when every field holds text.
     */
    private int findEmptyPinCodeTV() {
        for (int i = 0; i < editTextsList.size(); i++) {
            View view = editTextsList.get(i);
            if (view instanceof TextView) {
                if (TextUtils.isEmpty(((TextView) view).getText())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
