/*
 * Declares a source of remote key and touch gesture events with a list of observers. Swipes in
 * four directions, a single tap, and key-ups for up, down, menu, digits, OK and back each map to
 * one observer method.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns the remote keys and the touch gestures into channel switching actions for its observers.
 */
public interface TVSwitchChannelKeyAndTouchDetector {

    /**
     * Returns a GestureDetector built with the given context for touch detection.
     */
    GestureDetector enableTouchEventGestureDetection(Context context);

    void addActionObserver(ActionObserver actionObserver);

    void removeActionObserver(ActionObserver actionObserver);

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    boolean onTouchEvent(MotionEvent event);

    interface ActionObserver {
        void swipeToUp();

        void swipeToDown();

        void swipeToLeft();

        void swipeToRight();

        void singleTapUp();

        void keyUpWithCodeDown();

        void keyUpWithCodeUp();

        void keyUpWithCodeMenu();

        /**
         * Digit keys pass the whole KeyEvent, so the observer can read which key was pressed.
         */
        void keyUpWithCodeNumber(KeyEvent event);

        void keyUpWithCodeOK();

        void keyUpWithCodeBack();
    }
}
