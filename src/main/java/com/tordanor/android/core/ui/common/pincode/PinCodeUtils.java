package com.tordanor.android.core.ui.common.pincode;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.tordanor.android.core.data.MediaObject;

import java.util.concurrent.TimeUnit;

/**
 * The PIN session: once the right PIN is entered the locked media stay unlocked for a while.
 */
public final class PinCodeUtils {
    private static final long PIN_CODE_VALID_TIME_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final long NO_SUCCESS_TIME = -1;

    private static long lastSuccessTime = NO_SUCCESS_TIME;

    private PinCodeUtils() {
    }

    public static void saveLastSuccessTime() {
        lastSuccessTime = SystemClock.elapsedRealtime();
    }

    public static void resetLastSuccessTime() {
        lastSuccessTime = NO_SUCCESS_TIME;
    }

    /**
     * @return true if no right PIN was entered within the valid time
     */
    public static boolean pinCodeValidTimeFinished() {
        return lastSuccessTime == NO_SUCCESS_TIME
                || SystemClock.elapsedRealtime() - lastSuccessTime > PIN_CODE_VALID_TIME_MILLIS;
    }

    /**
     * @return true if the media object is locked now: it is PIN protected and the PIN session is over
     */
    public static boolean pinCodeSessionTimeCheck(@Nullable MediaObject mediaObject) {
        return mediaObject != null && mediaObject.isLocked() && pinCodeValidTimeFinished();
    }

    /**
     * Shows every entered digit as an asterisk.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new AsteriskCharSequence(source);
        }

        private static class AsteriskCharSequence implements CharSequence {
            private final CharSequence source;

            AsteriskCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }
        }
    }
}
