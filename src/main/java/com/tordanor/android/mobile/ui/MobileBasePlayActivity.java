package com.tordanor.android.mobile.ui;

/**
 * Base of the phone play screens (TV, VOD, catch-up, library): a video fragment beside a list; the video can be
 * switched to full screen (see {@link com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable}).
 * The system bars stay hidden (FundActivity's full screen) and the screen saver, announcements and errors are those
 * of {@link MobileBaseActivity}.
 */
public abstract class MobileBasePlayActivity extends MobileBaseActivity {
}
