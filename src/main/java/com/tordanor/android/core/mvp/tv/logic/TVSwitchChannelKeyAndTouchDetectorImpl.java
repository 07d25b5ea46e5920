/*
 * Turns remote-control key releases and touch gestures into calls on registered ActionObserver
 * instances. onKeyUp maps groups of key codes (digits and delete, down, up, back, centre or enter,
 * menu) to one observer method per group. onTouchEvent passes motion events to an Android
 * GestureDetector whose inner listener reports single taps and sorts flings by comparing the
 * speeds on the two axes. The observer list and the gesture detector are both created lazily.
 * addActionObserver must run before any event arrives, because every dispatch loop walks the list
 * directly, and touch handling does nothing until a detector exists.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TVSwitchChannelKeyAndTouchDetectorImpl implements TVSwitchChannelKeyAndTouchDetector {
    /**
     * A fling counts for an axis only when its speed on that axis is more than this many times its
     * speed on the other axis. For example, velocityX 900 and velocityY 300 give 900 > 600, which
     * is a horizontal swipe.
     */
    private static final double RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES = 2;
    /**
     * Null until the first addActionObserver call. Observers are notified in the order they were
     * added, and an observer added twice is called twice.
     */
    private List<ActionObserver> observers;

    private GestureDetector gestureDetector;

    /**
     * Leaves gestureDetector null, so onTouchEvent returns false until
     * enableTouchEventGestureDetection is called.
     */
    public TVSwitchChannelKeyAndTouchDetectorImpl() {
    }

    public TVSwitchChannelKeyAndTouchDetectorImpl(Context context) {
        this.gestureDetector = enableTouchEventGestureDetection(context);
    }

    @Override
    public GestureDetector enableTouchEventGestureDetection(Context context) {
        // Builds the detector only once. Later calls return the same instance and ignore the
        // context they are given.
        if (gestureDetector == null) {
            GestureDetector.OnGestureListener onGestureListener = new TVOnGestureListener();
            gestureDetector = new GestureDetector(context, onGestureListener);
        }
        return gestureDetector;
    }

    @Override
    public void addActionObserver(ActionObserver actionObserver) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(actionObserver);
    }

    @Override
    public void removeActionObserver(ActionObserver actionObserver) {
        if (observers != null) {
            // List.remove drops only the first matching entry, so an observer added twice stays
            // registered once.
            observers.remove(actionObserver);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Stays false for key codes that are not listed, which lets the caller fall back to its
        // default key handling.
        boolean onKeyUpOccurred = false;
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
            case KeyEvent.KEYCODE_DEL: {
                Log.i("anim", "animation onKeyUp number pressed");
                for (ActionObserver observer : observers) {
                    // Passes on the whole KeyEvent so observers can read which digit or delete key
                    // was released.
                    observer.keyUpWithCodeNumber(keyEvent);
                }
                onKeyUpOccurred = true;
                break;
            }
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onKeyUpOccurred = true;
                for (ActionObserver observer : observers) {
                    observer.keyUpWithCodeDown();
                }
                break;
            }
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP: {
                onKeyUpOccurred = true;
                for (ActionObserver observer : observers) {
                    observer.keyUpWithCodeUp();
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                onKeyUpOccurred = true;
                for (ActionObserver observer : observers) {
                    observer.keyUpWithCodeBack();
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                Log.i("anim", "animation onKeyUp Enter pressed");
                for (ActionObserver observer : observers) {
                    observer.keyUpWithCodeOK();
                }
                onKeyUpOccurred = true;
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                onKeyUpOccurred = true;
                for (ActionObserver observer : observers) {
                    observer.keyUpWithCodeMenu();
                }
                break;
            }
        }
        return onKeyUpOccurred;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    private class TVOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        TVOnGestureListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // The vertical test runs only when the horizontal one fails. A diagonal fling such as
            // 500 and 300 passes neither (500 is not above 600, and 300 is not above 1000), so no
            // observer is notified, yet the fling is still consumed by returning true.
            if (!horizontalSwipe(velocityX, velocityY)) {
                verticalSwipe(velocityX, velocityY);
            }
            Log.d("TVChannelSwitcherLogic", "onFling  velocityX=%1$f velocityY=%2$f" + velocityX + velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Every tap is forwarded, whatever the current observer count. An empty list still
            // consumes the tap.
            for (ActionObserver observer : observers) {
                observer.singleTapUp();
            }
            return true;
        }
    }

    /**
     * Returns whether the fling was horizontal, so that onFling can skip the vertical test.
     */
    private boolean horizontalSwipe(float velocityX, float velocityY) {
        boolean result = false;
        if (Math.abs(velocityX) > Math.abs(velocityY) * RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES) {
            Log.d("TVChannelSwitcherLogic", "horizontalSwipe");
            // A positive X velocity in Android touch coordinates means the finger moved to the
            // right.
            if (velocityX > 0) {
                for (ActionObserver observer : observers) {
                    observer.swipeToRight();
                }
            } else {
                for (ActionObserver observer : observers) {
                    observer.swipeToLeft();
                }
            }
            result = true;
        }
        return result;
    }

    private boolean verticalSwipe(float velocityX, float velocityY) {
        boolean result = false;
        if (Math.abs(velocityY) > Math.abs(velocityX) * RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES) {
            Log.d("TVChannelSwitcherLogic", "horizontalSwipe");
            // Screen Y grows downward, so a positive Y velocity means a downward swipe.
            if (velocityY > 0) {
                for (ActionObserver observer : observers) {
                    observer.swipeToDown();
                }
            } else {
                for (ActionObserver observer : observers) {
                    observer.swipeToUp();
                }
            }
            result = true;
        }
        return result;
    }
}
