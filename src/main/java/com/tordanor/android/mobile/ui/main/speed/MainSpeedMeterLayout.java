/*
 * Shows a speedometer whose needle images rotate to the measured speed. setAppTordanor creates a
 * MainSpeedMeasurer wired to resultListener and starts a run outside edit mode. Each result is
 * capped, rounded and shown as text; the arrow and center images are then reset to the dial start
 * and animated to the angle from getCalibratedSpeed. Certain key presses start another run through
 * the same measurer.
 */
package com.tordanor.android.mobile.ui.main.speed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.mobile.R;

public class MainSpeedMeterLayout extends LinearLayout {
    /**
     * Duration of the needle animation in milliseconds.
     */
    private static final int ANIM_DURATION = 4000;
    private static final float CIRCLE_SECTOR_GLOBAL_START = -120;
    private static final float CIRCLE_SECTOR_GLOBAL_END = 120;
    /**
     * Equal to CIRCLE_SECTOR_GLOBAL_END minus CIRCLE_SECTOR_GLOBAL_START, so the dial spans -120
     * to 120 degrees.
     */
    private static final float CIRCLE_SECTOR_LENGTH = 240;
    private ImageView arrow;
    private ImageView center;
    private TextView speedValue;
    private float speed;
    private MainSpeedMeasurer speedMeasurer;

    /**
     * Reads the speed field when the posted runnable executes, not when it is posted.
     */
    Runnable animate = new Runnable() {
        @Override
        public void run() {
            float speedCalibrated = getCalibratedSpeed();
            center.animate().rotation(speedCalibrated).setDuration(ANIM_DURATION).withLayer().start();
            arrow.animate().rotation(speedCalibrated).setDuration(ANIM_DURATION).withLayer().start();
        }
    };

    MainSpeedMeasurer.SpeedResultListener resultListener = new MainSpeedMeasurer.SpeedResultListener() {
        @Override
        public void speedResult(float speed) {
            Log.d("SPEED", "Speed " + speed);
            // Caps the value at 999 and rounds it to one decimal. For example, 8.26 becomes 83
            // tenths and then 8.3.
            if (speed > 999.0f) {
                speed = 999.0f;
            }
            speed = (float) Math.round(speed * 10) / 10;
            // Both images jump back to the dial start, so every result animates upward from the
            // lowest angle.
            center.setRotation(CIRCLE_SECTOR_GLOBAL_START);
            arrow.setRotation(CIRCLE_SECTOR_GLOBAL_START);
            arrow.post(animate);
            speedValue.setText(String.valueOf(speed));
            MainSpeedMeterLayout.this.speed = speed;
        }
    };

    public MainSpeedMeterLayout(Context context) {
        super(context);
        initComponent();
    }

    public MainSpeedMeterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MainSpeedMeterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainSpeedMeterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        inflate(getContext(), R.layout.main_speed_meter_layout, this);
        arrow = (ImageView) findViewById(R.id.main_speed_meter_arrow);
        center = (ImageView) findViewById(R.id.main_speed_meter_center);
        speedValue = (TextView) findViewById(R.id.main_speed_meter_value);
    }

    public void setAppTordanor(AppTordanor appTordanor) {
        // Each call replaces the measurer, and in edit mode no request is sent.
        speedMeasurer = new MainSpeedMeasurer(appTordanor, resultListener);
        if (!isInEditMode()) {
            speedMeasurer.measureSpeed();
        }
    }

    // Maps the speed onto the dial angle; each speed interval gets its own share of the sector.
    private float getCalibratedSpeed() {
        float result;
        float intervalStartSpeed;
        float intervalEndSpeed;
        float intervalStartAngle;
        float intervalEndAngle;
        float rangeAngleValue;

        // Above 100 the needle pins to the end of the sector. Boundary speeds fall into the lower
        // interval because every test is strict.
        if (speed > 100) {
            result = CIRCLE_SECTOR_GLOBAL_END;
        } else {
            if (speed > 60) {
                intervalStartSpeed = 60;
                intervalEndSpeed = 100;
                intervalStartAngle = 200;
                intervalEndAngle = 0;
            } else if (speed > 10) {
                intervalStartSpeed = 10;
                intervalEndSpeed = 60;
                intervalStartAngle = 100;
                intervalEndAngle = 40;
            } else if (speed > 5) {
                intervalStartSpeed = 5;
                intervalEndSpeed = 10;
                intervalStartAngle = 80;
                intervalEndAngle = 140;
            } else if (speed > 3) {
                intervalStartSpeed = 3;
                intervalEndSpeed = 5;
                intervalStartAngle = 60;
                intervalEndAngle = 160;
            } else {
                intervalStartSpeed = 0;
                intervalEndSpeed = 3;
                intervalStartAngle = 0;
                intervalEndAngle = 180;
            }
            // Degrees per speed unit: the sector left after removing the two angle margins, spread
            // over the interval. For example, speed 8 lands in 5 to 10, so (240 - 80 - 140) / 5 =
            // 4 and the result is -120 + 80 + 3 * 4 = -28.
            rangeAngleValue = (CIRCLE_SECTOR_LENGTH - intervalStartAngle - intervalEndAngle) / (intervalEndSpeed - intervalStartSpeed);
            // The pieces join at their edges: 3 maps to -60, 5 to -40, 10 to -20, 60 to 80 and 100
            // to 120, while 0 maps to -120.
            result = CIRCLE_SECTOR_GLOBAL_START + intervalStartAngle + (speed - intervalStartSpeed) * rangeAngleValue;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 66 and 23 restart measurement and report the event as handled. Any other key,
        // or either of these before setAppTordanor is called, returns false.
        if (keyCode == 66 || keyCode == 23) {
            if (speedMeasurer != null) {
                speedMeasurer.measureSpeed();
                return true;
            }
        }
        return false;
    }

}
