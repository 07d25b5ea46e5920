/*
 * Inflates a two-button layout, keeps focus on those buttons while the overlay is visible, and
 * hands focus back to whatever was focused before it opened. Visibility is its only
 * shown-or-hidden state. showDialog and hideDialog switch that state and move focus, and
 * dispatchKeyEvent reads it to decide whether keys reach the buttons.
 */
package com.tordanor.android.stb.ui.main;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tordanor.android.stb.R;

/**
 * The exit question over the main menu: Back shows it, Back again or Cancel hides it, Exit leaves the application.
 * The activity hands its key events to {@link #dispatchKeyEvent(KeyEvent)} first.
 */
public class MainExitDialog extends FrameLayout {

    public interface MainExitDialogBtnClickListener {
        void onExitAppClickListener(View view);

        void onCloseDialogClickListener(View view);
    }

    @Nullable
    private MainExitDialogBtnClickListener dialogBtnClickListener;
    private View exitBtn;
    private View cancelBtn;
    @Nullable
    private View focusedBeforeShow;

    public MainExitDialog(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainExitDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainExitDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_exit_dialog, this);
        // Being clickable, the overlay consumes touches so they do not reach views beneath it.
        setClickable(true);

        exitBtn = findViewById(R.id.stb_exit_dialog_exit_btn);
        cancelBtn = findViewById(R.id.stb_exit_dialog_cancel_btn);
        // the focus stays in the dialog while it is shown
        exitBtn.setNextFocusUpId(exitBtn.getId());
        exitBtn.setNextFocusDownId(exitBtn.getId());
        exitBtn.setNextFocusLeftId(exitBtn.getId());
        cancelBtn.setNextFocusUpId(cancelBtn.getId());
        cancelBtn.setNextFocusDownId(cancelBtn.getId());
        cancelBtn.setNextFocusRightId(cancelBtn.getId());

        exitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit does not hide the dialog, so leaving the app is up to the listener. With no
                // listener, the click does nothing.
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.onExitAppClickListener(view);
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding comes first, so the earlier focus is restored before the listener is
                // told.
                hideDialog();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.onCloseDialogClickListener(view);
                }
            }
        });
    }

    public void setDialogBtnClickListener(@Nullable MainExitDialogBtnClickListener dialogBtnClickListener) {
        this.dialogBtnClickListener = dialogBtnClickListener;
    }

    public boolean isDialogShown() {
        return getVisibility() == VISIBLE;
    }

    public void showDialog() {
        View rootView = getRootView();
        // The focused view of the whole window is remembered so that hideDialog can give focus
        // back. It is null when nothing had focus.
        focusedBeforeShow = rootView != null ? rootView.findFocus() : null;
        setVisibility(VISIBLE);
        // Moves this view to the top of its parent's drawing order so it covers its siblings.
        bringToFront();
        cancelBtn.requestFocus();
    }

    public void hideDialog() {
        setVisibility(GONE);
        // The reference is cleared after use, so a second hide with no show in between moves no
        // focus.
        if (focusedBeforeShow != null) {
            focusedBeforeShow.requestFocus();
            focusedBeforeShow = null;
        }
    }

    /**
     * @return true if the dialog used the event: Back (shows or hides the dialog) and, while the dialog is shown,
     * the keys its buttons handle.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the release toggles, while both press and release are consumed. One Back press
            // therefore opens or closes the dialog once, and the activity never sees Back.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isDialogShown()) {
                    hideDialog();
                } else {
                    showDialog();
                }
            }
            return true;
        }
        // When hidden, this returns false without dispatching to the children, leaving the key to
        // the activity.
        return isDialogShown() && super.dispatchKeyEvent(event);
    }
}
