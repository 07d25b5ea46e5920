/*
 * Provides the on-screen PIN entry panel: a FrameLayout that picks a UI strategy at construction
 * time and delegates digit entry, focus and reading the entered code to it. Each constructor reads
 * style attributes first, because component setup uses the warning text size and reset flag they
 * set. The presenter is attached later through setPinLogicPresenter, which also sizes the digit
 * views. Key releases go to the strategy before the framework. When a TV screen state object is
 * set, it suppresses PIN resets while EPG quick channel selection is active.
 */
package com.tordanor.android.stb.ui.pincode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Issues;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.TVScreenInterfacesState;

import java.util.Set;

public class PinCodeLayout extends FrameLayout implements PinCodeView, PinCodeClient, TVScreenInterfacesState.TVScreenStateReadable {

    /**
     * Number of digits in a PIN; PinCodeMeanUIStrategy uses it both as the input length limit and
     * as the length that triggers submission.
     */
    public static final int PIN_NUMBER_COUNT = 4;
    private static final int HEIGHT_RATIO = 1;
    private static final int WIDTH_RATIO = 1;

    private static final int PIN_CODE_ANIMATION_DURATION = 400;

    private TextView incorrectTv;

    private boolean isAnimated;
    private boolean isResetSuccessTime;

    private float pinCodeTextSize;
    private float warningTextSize;

    /**
     * Null until setInterfacesState is called; while it is null, resetPinCode always resets.
     */
    @Nullable
    private TVScreenInterfacesState interfacesState;

    private PinCodeUIStrategy pinCodeUIStrategy;

    public PinCodeLayout(Context context) {
        super(context);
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
        final Set<String> meanDevices = UtilsCore.getDevicesIssues(getContext());
        // Devices reported with the INPUT_KEYBOARD_IS_MEAN issue get the single-field strategy; a
        // null issues set counts as no issue.
        final boolean isMeanKeyBoard = meanDevices != null && meanDevices.contains(Issues.INPUT_KEYBOARD_IS_MEAN.getIssuesDescription());

        if (isMeanKeyBoard) {
            pinCodeUIStrategy = new PinCodeMeanUIStrategy();
        } else {
            pinCodeUIStrategy = new PinCodeSimpleUIStrategy();
        }

        // Inflation must come before the lookups below, since the warning and incorrect-password
        // views come from the strategy's layout.
        pinCodeUIStrategy.inflatePinCodeLayout(context, this);

        TextView warningTv = (TextView) findViewById(R.id.pin_code_warning);
        warningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);

        incorrectTv = (TextView) findViewById(R.id.pin_code_incorrect_password_tv);
        // Hidden at start; showLayoutWithIncorrectPinCodeMessage reveals it and showPinCode hides
        // it again.
        incorrectTv.setVisibility(INVISIBLE);
        incorrectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        // Relies on obtainStyleAttributes having run earlier in the constructor; with the
        // one-argument constructor the flag stays false.
        if (isResetSuccessTime) {
            PinCodeUtils.resetLastSuccessTime();
        }
    }

    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With no attributes, all four fields keep their Java defaults, which leaves
        // pinCodeTextSize at 0 for onMeasure to fill in.
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.StbPinCodeLayout, defStyleAttr, defStyleRes);
            try {
                warningTextSize = typedArray.getDimension(R.styleable.StbPinCodeLayout_text_warning_size, getContext().getResources().getDimension(R.dimen.stb_main_font_size));
                isAnimated = typedArray.getBoolean(R.styleable.StbPinCodeLayout_animation, false);
                isResetSuccessTime = typedArray.getBoolean(R.styleable.StbPinCodeLayout_reset_success_time, false);
                pinCodeTextSize = typedArray.getDimension(R.styleable.StbPinCodeLayout_text_pin_code_size, getContext().getResources().getDimension(R.dimen.stb_pin_code_text_size));
            } catch (Exception e) {
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only while no size is set: the size becomes one eighth of the measured width,
        // capped at the pin code dimension. For example, a width of 800 px gives 100, so a 60 px
        // dimension is used instead. A width of 400 px gives 50, which is below the cap and is
        // kept.
        if (pinCodeTextSize == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) / 8;
            pinCodeTextSize = getContext().getResources().getDimension(R.dimen.stb_pin_code_text_size);
            pinCodeTextSize = width > pinCodeTextSize ? pinCodeTextSize : width;
            Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//widthMeasureSpec/" + widthMeasureSpec + "//heightMeasureSpec/" + heightMeasureSpec);

        }
        Log.d("PINCODE", "pinCodeTextSize onMeasure = " + pinCodeTextSize + "//pinCodeTv1.getMeasuredWidth()/");
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hides the soft keyboard whenever this panel or an ancestor stops being visible.
        if (View.VISIBLE != visibility) {
            UtilsCore.hideKeyboard(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("PINCODE", " " + event);

        // The strategy gets the key first; only keys it does not handle fall through to
        // FrameLayout.
        return pinCodeUIStrategy.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void resetPinCode() {
        // Skipped during EPG quick channel selection, so the entered digits and focus are left as
        // they are.
        if (interfacesState == null || !interfacesState.isEPGQuickChannelSelectionActive()) {
            pinCodeUIStrategy.resetPinCode();
        }
    }

    @Override
    public void resetFocus() {
        pinCodeUIStrategy.resetPinViewFocus();
        clearFocus();
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // Clears any earlier incorrect-PIN message before showing the panel and resetting input.
        incorrectTv.setVisibility(INVISIBLE);
        showLayout(true);
        resetPinCode();
    }

    @Override
    public void showLayout(boolean val) {
        Log.d("ANIM", "showLayout " + val);
        if (isAnimated) {
            if (val) {
                Log.d("ANIM", "show ");
                setVisibility(VISIBLE);
            } else {
                Log.d("ANIM", "hide ");
                setVisibility(GONE);
            }
        } else {
            setVisibility(val ? View.VISIBLE : View.GONE);
            Log.d("PinCodeLayout", "8888 findFocus()= " + findFocus() + hasFocus());
        }

    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        if (incorrectTv != null) {
            incorrectTv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setLocked(boolean isLockerEnabled) {
    }

    @Override
    public void setPinLogicPresenter(PinCodeLogicPresenter listener) {
        // Preparing the digit views here uses pinCodeTextSize as it stands at the moment of the
        // call, whether it came from attributes or from an earlier onMeasure.
        pinCodeUIStrategy.setPinLogicPresenter(listener);
        pinCodeUIStrategy.preparePinCodeTVs(pinCodeTextSize);
    }

    @Override
    public void onPinPassed() {
    }

    @Override
    public void setInterfacesState(TVScreenInterfacesState tvScreenInterfacesState) {
        this.interfacesState = tvScreenInterfacesState;
    }

    @Override
    public String getEnteredPinCode() {
        return pinCodeUIStrategy.getEnteredPinCode();
    }

    @Override
    @NonNull
    public Context getApplicationContext() {
        // Returns the application context rather than the view's own context.
        return getContext().getApplicationContext();
    }
}
