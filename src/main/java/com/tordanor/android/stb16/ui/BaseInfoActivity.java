/*
 * Shows a simple info screen whose layout is built by a ScreenViewsManager right after the base
 * onCreate, so subclasses can return their own manager to change the content. Enter, D-pad centre
 * and Back all close the screen on key down, as does the optional OK button. Both background hooks
 * are left empty.
 */
package com.tordanor.android.stb16.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.NotFullScreenActivityStartReportable;
import com.tordanor.android.stb16.R;

/**
 * Base class for info screens.
 */
public class BaseInfoActivity extends BaseActivity implements NotFullScreenActivityStartReportable {

    protected LinearLayout infoCaptionLayout;
    protected TextView titleTv;
    protected ViewGroup infoDataPlaceHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenViewsManager().defineMainContent();
    }

    /**
     * Builds a new manager on each call; onCreate calls it once.
     */
    protected ScreenViewsManager getScreenViewsManager() {
        return new BaseScreenViewsManager();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyTreated = false;
        // These three keys finish the activity and return true, so the base onKeyDown never sees
        // them.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isKeyTreated = true;
        } else {
            isKeyTreated = super.onKeyDown(keyCode, event);
        }
        return isKeyTreated;
    }

    public interface ScreenViewsManager {
        void defineMainContent();
    }

    /**
     * As an inner class it writes the activity's protected view fields directly; they stay null
     * until defineMainContent runs.
     */
    public class BaseScreenViewsManager implements ScreenViewsManager {
        protected BaseScreenViewsManager() {
        }

        @Override
        public void defineMainContent() {
            BaseInfoActivity.this.setContentView(R.layout.activity_base_info_stb16);
            titleTv = (TextView) BaseInfoActivity.this.findViewById(R.id.info_title);
            infoDataPlaceHolder = ((ViewGroup) BaseInfoActivity.this.findViewById(R.id.info_placeholder));
            infoCaptionLayout = ((LinearLayout) BaseInfoActivity.this.findViewById(R.id.info_caption_layout));
            View btnOK = findViewById(R.id.btn_info_OK);
            // The OK button is optional in the layout; without it the screen closes only by key.
            if (btnOK != null) {
                View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                btnOK.setOnClickListener(btnOKOnClickListener);
            }
        }
    }
}
