/*
 * Main screen activity: onCreate builds the layout, logo, weather view and package label, notes
 * whether this is a fresh creation, and creates the presenter. onStart re-attaches the presenter
 * to this view and asks it for the account. The MainView callbacks then act on that account: they
 * set the label text, pick a video container from the theme video type, and play a custom URL or
 * the current channel. A channel is played in two steps, with the presenter fetching its URL and
 * handing it back to playChannel(PlaybackUrl, ...). videoBox and videoPlayer are shared state that
 * onStop tears down on every stop, so the video has to be set up again on each start.
 */
package com.tordanor.android.stb16.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpListActivity;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;
import com.tordanor.android.stb16.ui.radio.RadioActivity;
import com.tordanor.android.stb16.ui.tv.TVActivity;
import com.tordanor.android.stb16.ui.vod.start.VodStartActivity;

import retrofit2.Response;

public class MainActivity extends MediaActivity implements MainView {

    public static final String THEME_VIDEO_TYPE_NO_VIDEO = "No_Video";
    public static final String THEME_VIDEO_TYPE_BACKGROUND_VIDEO = "Background_Video";
    public static final String THEME_VIDEO_TYPE_VIDEO_BOX = "Video_Box";
    public static final String START_PAGE_TV = "TV";
    public static final String START_PAGE_VOD = "VOD";
    public static final String START_PAGE_RADIO = "Radio";
    public static final String START_PAGE_CATCHUP = "Catchup";

    /**
     * True only when onCreate ran without saved state, so a recreation after a configuration
     * change leaves it false. The presenter can read it and reset it through the two overrides
     * below.
     */
    private boolean firstActivityCreating;
    /**
     * Intent extra key holding the class name of the context that opened this screen.
     * moveToMainScreen writes it and getStartedContextName reads it back.
     */
    public static final String RUNNING_CONTEXT = "running_context";

    private MainPresenter mainPresenter;
    private ImageView imageViewIcon;
    TextView packageNameTv;

    /**
     * Set together with videoPlayer by videoBoxParameterSetting and cleared together by
     * switchOfVideoBox. A null videoPlayer therefore means no video is set up, and the background
     * callbacks use that as their guard.
     */
    private ViewGroup videoBox;
    private TordanorVideo videoPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stb16);
        imageViewIcon = findViewById(R.id.main_theme_logo);
        AppPainter.refreshLogo(this, imageViewIcon, R.drawable.main_theme_logo);
        MainWeather mainWeather = findViewById(R.id.main_weather);
        // The weather view is optional in the layout, so it gets the application only when
        // present.
        if (mainWeather != null) {
            mainWeather.setAppTordanor((AppTordanor) getApplication());
        }
        packageNameTv = findViewById(R.id.main_package_name);

        if (savedInstanceState == null) {
            firstActivityCreating = true;
        }

        // onStop calls onDestroy on this presenter but keeps the reference. prepareMAPresenter in
        // onStart reuses it and reattaches the view if it has lost it.
        maPresenterCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter must exist and hold this view before getAccount, or its callbacks would
        // have no view to reach.
        prepareMAPresenter();
        mainPresenter.getAccount();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        // Restarts playback only if a player already exists and no non-fullscreen activity was
        // started. It uses stored user data rather than fetching the account again.
        if (!isNoneFullScreenActivityStarted && videoPlayer != null) {
            UserData userAccount = UtilsCore.getUserData(this);
            startVideo(userAccount);
        }
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        if (!isNoneFullScreenActivityStarted && videoPlayer != null) {
            videoPlayer.stopPlayer();
        }
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // With no player there is no statistics connection to report, so null is returned.
        return videoPlayer != null ? videoPlayer.getStatisticServiceConnection() : null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player and container are released on every stop, and the presenter is shut down
        // after that.
        switchOfVideoBox();

        if (mainPresenter != null) {
            mainPresenter.onDestroy();
        }
    }

    public static void moveToMainScreen(Context packageContext) {
        Intent intent = new Intent(packageContext, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
        // finished, and it is brought to the front instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For example, a call from TVActivity stores TVActivity's fully qualified class name.
        intent.putExtra(RUNNING_CONTEXT, packageContext.getClass().getName());
        packageContext.startActivity(intent);
    }

    private void prepareMAPresenter() {
        if (mainPresenter == null) {
            maPresenterCreate();
        }
        if (!mainPresenter.hasView()) {
            mainPresenter.setView(this);
        }
    }

    private void playChannel(@NonNull Channel.SimpleChannelModel channelModel) {
        mainPresenter.getChannelUrl(channelModel);
    }

    private void switchOfVideoBox() {
        // Teardown runs only when both are set. The player is stopped before it is removed, and
        // the reference is then dropped so the guards elsewhere see no video.
        if (videoBox != null && videoPlayer != null) {
            videoPlayer.stopPlayer();
            videoBox.removeView(videoPlayer);
            this.videoPlayer = null;
            // Only a FrameLayout container is hidden. Any other container type keeps its
            // visibility.
            if (videoBox instanceof FrameLayout) {
                videoBox.setVisibility(View.INVISIBLE);
            }

            videoBox = null;
        }
    }

    private boolean videoBoxParameterSetting(@IdRes int idRes) {
        // If the layout has no view with this id, no player is created, videoBox stays null and
        // false is returned.
        videoBox = findViewById(idRes);
        boolean isVideoBoxSet = false;
        if (videoBox != null) {
            createVideoPlayer();
            videoBox.setVisibility(View.VISIBLE);
            // Index 0 puts the player beneath the container's existing children, so they are drawn
            // over the video.
            videoBox.addView(videoPlayer, 0);
            isVideoBoxSet = true;
        }

        return isVideoBoxSet;
    }

    private void createVideoPlayer() {
        videoPlayer = new TordanorVideo(this);
        // Binds to the statistics service at most once, and only when binding is available.
        if (!isBinded() && isBindingAvailable()) {
            bindToStatisticService();
        }
        videoPlayer.setAppTordanor((AppTordanor) getApplication());
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setShutterTextSize(getResources().getDimension(R.dimen.stb16_text_size_medium));
        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoPlayer.setLayoutParams(newLayoutParams);
        // The theme-aware getColor overload exists from API 23. Older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoPlayer.setBackgroundColor(getResources().getColor(R.color.black, getTheme()));
        } else {
            videoPlayer.setBackgroundColor(getResources().getColor(R.color.black));
        }
        // Keeps the player from taking key focus away from the screen's other views.
        videoPlayer.setFocusable(false);
        videoPlayer.setFocusableInTouchMode(false);
    }

    private void createPinCodeLayout() {
        PinCodeLayout pinCodeLayout = new PinCodeLayout(this);
        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pinCodeLayout.setLayoutParams(newLayoutParams);
        pinCodeLayout.setVisibility(View.GONE);
        PinCodeLogicPresenter pinCodeLogic = new PinCodeLogic(pinCodeLayout);
        pinCodeLayout.setPinLogicPresenter(pinCodeLogic);

        if (videoBox != null) {
            // Index 1 places the initially hidden pin layout directly above the player at index 0.
            // The same logic object is shared with the player.
            videoBox.addView(pinCodeLayout, 1);
        }
        if (videoPlayer != null) {
            videoPlayer.setPinLogicPresenter(pinCodeLogic);
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the request engine's base URL before the activity handles back.
        RequestEngine.getInstance((AppTordanor) getApplication()).returnBaseUrl((AppTordanor) getApplication());
        super.onBackPressed();
        // The inherited flag is set after super.onBackPressed, and any running player is stopped
        // as well.
        isOnPauseBackground = true;
        if (videoPlayer != null) {
            videoPlayer.stopPlayer();
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        Log.d("888MainActivity", "Throwable error " + (error != null ? error.getMessage() : " throwable null "));
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, error, null);
    }

    @Override
    public void onUnsuccessful(Response response) {
        Log.d("888MainActivity", "onUnsuccessful " + response.raw() + response.message());
        // Prints message, status code and headers to stderr in addition to the debug log, then
        // shows the error to the user.
        System.err.print(response.message() + response.code() + response.headers());
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    @Override
    public void setFirstActivityCreated(boolean isFirstActivityCreated) {
        this.firstActivityCreating = isFirstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        return getIntent().getStringExtra(RUNNING_CONTEXT);
    }

    @Override
    public void maPresenterCreate() {
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void setUserAccount(UserData userData) {
        // The package name is shown only if the layout has the version-name container; otherwise
        // it stays empty. The expiration date is formatted and shown in every case.
        String packageName = "";
        if (findViewById(R.id.linear_layout_version_name) != null) {
            packageName = UtilsCore.getPrefsUserDataPackageName(this);
        }
        String expirationTime = DateFormatUtils.getExpirationDateFormat(UtilsCore.getPrefsUserDataExpirationTime(this));
        packageNameTv.setText(getResources().getString(R.string.stb16_expiration, packageName, expirationTime));
    }

    @Override
    public void playChannel(PlaybackUrl playbackUrl, Channel.SimpleChannelModel channelModel) {
        // Expects videoPlayer to have been created by switchOnVideoBox; this is the second step
        // after getChannelUrl.
        videoPlayer.playByUrl(playbackUrl, channelModel);
    }

    @Override
    public boolean redirectToPage() {
        return false;
    }

    @Override
    public boolean switchOnVideoBox(UserData userAccount) {
        boolean isSwitched = false;
        // "Video_Box" uses main_video_container and "Background_Video" uses main_container.
        // "No_Video", any other value or null returns false and creates no player.
        String videoType = userAccount.getThemeVideoType();
        if (videoType != null) {
            switch (videoType) {
                case THEME_VIDEO_TYPE_VIDEO_BOX:
                    isSwitched = videoBoxParameterSetting(R.id.main_video_container);
                    break;
                case THEME_VIDEO_TYPE_BACKGROUND_VIDEO:
                    isSwitched = videoBoxParameterSetting(R.id.main_container);
                    break;
                case THEME_VIDEO_TYPE_NO_VIDEO:
                    break;
                default:
                    break;
            }
        }
        return isSwitched;
    }

    @Override
    public void startVideo(UserData userAccount) {
        // A custom URL is played directly, with no pin layout. Otherwise the pin layout is
        // attached and the presenter is asked for the saved current channel's URL.
        String customVideoUrl = userAccount.getCustomVideoUrl();
        if (customVideoUrl != null) {
            videoPlayer.playByUrl(customVideoUrl);
        } else {
            createPinCodeLayout();
            playChannel(UtilsCore.getCurrentChannelSimpleModel(this));
        }
    }

    @Override
    public boolean redirectToStartPage(UserData userAccount) {
        // A redirect happens only when the start page matches a known value and that section is
        // enabled. For example, "VOD" with VOD disabled returns false and stays on this screen.
        boolean isRedirected = false;
        String startPage = userAccount.getStartPage();
        if (startPage != null) {
            switch (startPage) {
                case START_PAGE_TV:
                    if (userAccount.isTvEnabled()) {
                        TVActivity.moveToTVScreen(this);
                        isRedirected = true;
                    }
                    break;
                case START_PAGE_VOD:
                    if (userAccount.isVodEnabled()) {
                        VodStartActivity.moveToVodScreen(this);
                        isRedirected = true;
                    }
                    break;
                case START_PAGE_RADIO:
                    if (userAccount.isRadioEnabled()) {
                        RadioActivity.moveToRadioScreen(this);
                        isRedirected = true;
                    }
                    break;
                case START_PAGE_CATCHUP:
                    if (userAccount.isCatchupEnabled()) {
                        CatchUpListActivity.moveToCatchUpScreen(this);
                        isRedirected = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return isRedirected;
    }
}
