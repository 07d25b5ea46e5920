/*
 * Turns remote-key and touch events into channel switches. It registers itself with an action
 * detector, forwards moves to the model logic, and then tells the view which channel is now
 * current. Typed digits build up in the model and are echoed to the view. They are applied after a
 * 2000 ms pause, on OK, or at once when four digits are reached, using a single main-thread
 * runnable that each new event cancels and reposts. Every view call is skipped while no view is
 * bound, and the rich-description flag is toggled by the menu key and reset when an animation
 * finishes.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

public class TVChannelSwitcherPresenterImpl implements TVChannelSwitcherPresenter {

    @Nullable
    private TVChannelSwitchableView tvChannelSwitchableView;

    private static final int DELAY_BEFORE_SWITCHING_AFTER_TYPING_CHANNEL_NUMBER_IN_MSEC = 2000;
    /**
     * Bound to the main looper, so the delayed switch runs on the UI thread whatever thread posted
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TVChannelSwitcherModelLogic switcherModelLogic;


    /**
     * Passed to the view with each switch; the menu key toggles it and onAnimationFinished resets
     * it to false.
     */
    private boolean isShowRichDescription;

    private Runnable switchChannelByTypedNumberRunnable = new Runnable() {
        @Override
        public void run() {
            switchChannelByTypedNumber();
        }
    };

    private TVSwitchChannelKeyAndTouchDetector actionDetectorView;

    public TVChannelSwitcherPresenterImpl() {
        this.switcherModelLogic = new TVChannelSwitcherModelLogicImpl();
    }

    public TVChannelSwitcherPresenterImpl(long startChannelId) {
        this.switcherModelLogic = new TVChannelSwitcherModelLogicImpl(startChannelId);
    }

    public TVChannelSwitcherPresenterImpl(@Nullable TVChannelSwitchableView tvChannelSwitchableView) {
        this.tvChannelSwitchableView = tvChannelSwitchableView;
        this.switcherModelLogic = new TVChannelSwitcherModelLogicImpl();
    }

    public TVChannelSwitcherPresenterImpl(@Nullable TVChannelSwitchableView tvChannelSwitchableView, long startChannelId) {
        this.tvChannelSwitchableView = tvChannelSwitchableView;
        this.switcherModelLogic = new TVChannelSwitcherModelLogicImpl(startChannelId);
    }

    @Override
    public void bindActionDetector(TVSwitchChannelKeyAndTouchDetector actionDetectorView) {
        // Detaches from the previous detector first so events are not delivered twice; the new
        // detector must not be null.
        if(this.actionDetectorView!= null){
            this.actionDetectorView.removeActionObserver(this);
        }

        this.actionDetectorView = actionDetectorView;
        this.actionDetectorView.addActionObserver(this);
    }

    @Override
    public void bindView(TVChannelSwitchableView tvChannelSwitchableView) {
        this.tvChannelSwitchableView = tvChannelSwitchableView;
    }

    @Override
    public void unbindView() {
        this.tvChannelSwitchableView = null;
    }

    @Override
    public void setChannelsMap(List<TVChannel> tvChannelList) {
        switcherModelLogic.setChannelsMap(tvChannelList);
    }

    @Override
    public void addEpgForChannelAndRefresh(Map<String, List<Programme>> epgMap) {
        boolean isCurrentChannelUpdate = switcherModelLogic.addEpgForChannel(epgMap);
        if(isCurrentChannelUpdate && tvChannelSwitchableView!=null){
            TVChannel currentChannel = switcherModelLogic.getCurrentChannel();
            tvChannelSwitchableView.onRefreshChannelInfo(currentChannel, isShowRichDescription);
        }
    }

    @Override
    public TVChannel getChannelByID(long id) {
        return switcherModelLogic.getChannelByID(id);
    }

    @Override
    public Category getCurrentCategory() {
        return switcherModelLogic.getCurrentCategory();
    }

    @Override
    public void setCurrentCategory(@NonNull Category currentCategory) {
        switcherModelLogic.setCurrentCategory(currentCategory);
    }

    @Override
    public void setStartChannelId(long startChannelId) {
        switcherModelLogic.setStartChannelId(startChannelId);
    }

    @Override
    public void swipeToUp() {
        // Up and right swipes select the previous entry in the number list; down and left swipes
        // select the next.
        switchChannelUp();
    }

    @Override
    public void swipeToDown() {
        switchChannelDown();
    }

    @Override
    public void swipeToLeft() {
        switchChannelDown();
    }

    @Override
    public void swipeToRight() {
        switchChannelUp();
    }

    @Override
    public void singleTapUp() {
        showChannelTouchControl();
    }

    @Override
    public void keyUpWithCodeDown() {
        // The down key moves to the previous entry in the list and the up key to the next.
        switchChannelUp();
    }

    @Override
    public void keyUpWithCodeUp() {
        switchChannelDown();
    }

    @Override
    public void keyUpWithCodeMenu() {
        isShowRichDescription = !isShowRichDescription;
        // Information is shown with rich description whatever the toggled value is; the flag
        // itself only affects later switches.
        showCurrentChannelInformation();
    }

    @Override
    public void keyUpWithCodeNumber(KeyEvent event) {
        setChannelNumber(event);
    }

    @Override
    public void keyUpWithCodeOK() {
        switchChannelByTypedNumber();
    }

    @Override
    public void keyUpWithCodeBack() {
        clearTyping();
    }

    @Override
    public void moveToSpecifyChannel(String stringValue) {
        // Reuses the typed-number path, so an unmatched value is handled exactly like an unmatched
        // typed number.
        switcherModelLogic.setTypedChannelNumber(stringValue);
        switchChannelByTypedNumber();
    }

    @Override
    public void switchOnCurrentChanel() {
        switchOnChannel(switcherModelLogic.getCurrentChannel(), isShowRichDescription);
    }

    @Override
    public void onAnimationFinished() {
        Log.i("anim", " animation onAnimationFinished ");
        isShowRichDescription = false;
    }

    private void switchChannelDown() {
        switcherModelLogic.switchChannelDown();
        switchOnCurrentChanel();
    }

    private void switchChannelUp() {
        switcherModelLogic.switchChannelUp();
        switchOnCurrentChanel();
    }

    private void setChannelNumber(KeyEvent event) {
        // Cancels the pending delayed switch so the two-second wait restarts from this key press.
        handler.removeCallbacks(switchChannelByTypedNumberRunnable);

        String currTypedChannelNumber = switcherModelLogic.getTypedChannelNumber();
        if (currTypedChannelNumber == null) {
            currTypedChannelNumber = "";
        }
        // Key code 67 removes the last digit, or does nothing when none are typed. Any other key
        // appends the character from getNumber, so "12" plus key 3 gives "123".
        if (event.getKeyCode() != 67/*KEYCODE_DEL*/) {
            currTypedChannelNumber += event.getNumber();
        } else if (!currTypedChannelNumber.isEmpty()) {
            currTypedChannelNumber = currTypedChannelNumber.substring(0, currTypedChannelNumber
                    .length() - 1);
        }
        switcherModelLogic.setTypedChannelNumber(currTypedChannelNumber);
        if(tvChannelSwitchableView != null){
            tvChannelSwitchableView.onTypeChannelNumber(currTypedChannelNumber);
        }

        // A fourth digit, as in "1234", switches immediately. Shorter input waits 2000 ms, so
        // deleting back to "" still schedules a switch that finds no channel.
        if (currTypedChannelNumber.length() >= 4) {
            switchChannelByTypedNumber();
        } else {
            handler.postDelayed(switchChannelByTypedNumberRunnable, DELAY_BEFORE_SWITCHING_AFTER_TYPING_CHANNEL_NUMBER_IN_MSEC);
        }
    }

    @Override
    public void switchChannelByTypedNumber() {
        // Removed here too so that OK or a fourth digit is not followed by a second switch from
        // the runnable.
        handler.removeCallbacks(switchChannelByTypedNumberRunnable);
        TVChannel currChannel = getTypedChannel();
        if (currChannel != null) {
            switchOnChannel(currChannel, isShowRichDescription);
            switcherModelLogic.setTypedChannelNumber(null);
        }else if(getCurrentCategory() != null && getCurrentCategory().getId() != 0){
            if(tvChannelSwitchableView != null) {
                tvChannelSwitchableView.onAllChannelSwitch();
            }
        }else {
            // Otherwise the typing is cleared, the view shows a no-channel message and the current
            // channel is switched on again.
            switcherModelLogic.setTypedChannelNumber(null);
            if (tvChannelSwitchableView != null) {
                tvChannelSwitchableView.showNoChannelMessage();
            }
            switchOnChannel(switcherModelLogic.getCurrentChannel(), isShowRichDescription);
        }
    }

    @Nullable
    private TVChannel getTypedChannel() {
        String currTypedChannelNumber = switcherModelLogic.getTypedChannelNumber();

        if (currTypedChannelNumber != null && !currTypedChannelNumber.isEmpty()) {
            try {
                // parseInt reads plain decimal, so "010" means channel 10 here, unlike
                // ChannelStorage's String lookup; a non-numeric value is logged and yields null.
                int currChannelNumber = Integer.parseInt(currTypedChannelNumber);
                return switcherModelLogic.getChannelByNumber(currChannelNumber);
            } catch (NumberFormatException ex) {
                Log.d("TVChannelSwitcherLogic", "Incorrect symbol \n" + ex);
            }
        }
        return null;
    }

    @Override
    public void switchOnChannel(@NonNull TVChannel newChannel, boolean isShowRichDescription) {
        // The model is updated before the view is told, so a view that reads the current channel
        // in its callbacks sees the new one.
        switcherModelLogic.setCurrentChannel(newChannel);
        if (tvChannelSwitchableView != null) {
            tvChannelSwitchableView.onShowChannelInfo(newChannel, isShowRichDescription);
            tvChannelSwitchableView.onChannelSwitch(newChannel);
        }
    }

    @Override
    public boolean isTyping() {
        // True even for the empty string left after deleting every digit; null is restored by
        // clearTyping, a successful switch or the no-channel branch.
        return switcherModelLogic.getTypedChannelNumber() != null;
    }

    private void showCurrentChannelInformation() {
        if (tvChannelSwitchableView != null) {
            tvChannelSwitchableView.onShowChannelInfo(switcherModelLogic.getCurrentChannel(), true);
        }
    }

    private void showChannelTouchControl() {
        if (tvChannelSwitchableView != null) {
            tvChannelSwitchableView.showChannelTouchControl(switcherModelLogic.getCurrentChannel());
        }
    }

    @Override
    public TVChannel getCurrentChannel() {
        return switcherModelLogic.getCurrentChannel();
    }

    private void clearTyping() {
        switcherModelLogic.setTypedChannelNumber(null);
        if(tvChannelSwitchableView != null){
            tvChannelSwitchableView.onClearTyping();
        }
    }

}
