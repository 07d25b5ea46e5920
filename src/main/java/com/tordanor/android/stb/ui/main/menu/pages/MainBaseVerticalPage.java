/*
 * Base for main-menu pages built around a vertical grid that can pass focus to an outside view
 * when the user presses down on the grid's last item. Subclasses supply the grid through
 * getVerticalGrid. On each key event, dispatchKeyEvent compares the grid adapter's item count with
 * the focused child's adapter position. On a DPAD_DOWN press with the last item focused, it
 * requests focus on the view given to setBottomRequestFocusFragment, then lets normal dispatch
 * continue.
 */
package com.tordanor.android.stb.ui.main.menu.pages;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class MainBaseVerticalPage extends FrameLayout implements MainPagesLayout.MainPageInterface {
    /**
     * Public, static and non-final, so a write from any class changes the value seen by every
     * page.
     */
    public static int MAX_PROGRAMMES_COUNT = 500;
    @Nullable
    private View bottomRequestFocusFragment;

    public MainBaseVerticalPage(@NonNull Context context) {
        super(context);
    }

    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainBaseVerticalPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Maps the boolean onto Android visibility; GONE rather than INVISIBLE means a hidden page
        // takes no layout space.
        setVisibility((visibility) ? View.VISIBLE : View.GONE);
    }

    public void setBottomRequestFocusFragment(@Nullable View bottomRequestFocusFragment) {
        this.bottomRequestFocusFragment = bottomRequestFocusFragment;
    }

    public abstract VerticalGridView getVerticalGrid();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Focus is requested first, but the event still goes to super afterwards, so the grid and
        // its children also receive the key.
        if (isLastItemFocusedAndKeyDownPressed(event) && bottomRequestFocusFragment != null) {
            bottomRequestFocusFragment.requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isLastItemFocusedAndKeyDownPressed(KeyEvent event) {
        // Needs getVerticalGrid to return a grid with an adapter attached. With 10 items, focus on
        // position 9 and a DPAD_DOWN ACTION_DOWN gives true. The ACTION_UP of the same press gives
        // false, so one press triggers the hand-off once.
        int itemCount = getVerticalGrid().getAdapter().getItemCount();
        int itemPosition = getVerticalGrid().getChildAdapterPosition(getVerticalGrid().getFocusedChild());

        if (itemPosition == itemCount - 1
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }

        return false;
    }
}
