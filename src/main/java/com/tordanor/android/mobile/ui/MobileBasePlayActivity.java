package com.tordanor.android.mobile.ui;

/**
 * Base of the phone play screens (TV, VOD, catch-up, library): a video fragment beside a list, the video can be
 * switched to full screen (see {@link com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable}).
 */
public abstract class MobileBasePlayActivity extends MobileBaseActivity {

    /**
     * The system bars stay hidden while a video plays.
     */
    @Override
    protected boolean isFullScreenNecessary() {
        return true;
    }
}
