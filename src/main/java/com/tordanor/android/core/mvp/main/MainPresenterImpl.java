/*
 * Drives the main screen by asking two interactors for the account and for channel playback URLs,
 * then turning their callbacks into view calls. The view is optional and can be set or cleared at
 * any time, so each callback checks it first, and results that arrive with no view are dropped. A
 * loaded account is merged into the stored user data, saved and given to the view. After that, on
 * the first activity creation only, the presenter decides whether to redirect, and otherwise
 * whether to start the video box.
 */
package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;

import retrofit2.Response;

public class MainPresenterImpl implements MainPresenter {

    private final AppTordanor app;
    @Nullable
    private MainView mainView;
    private final MainAccountInteractor accountInteractor;
    private final MainChannelUrlInteractor channelUrlInteractor;
    /**
     * Only the latest requested channel is kept, and the URL callback pairs whatever URL arrives
     * with it.
     */
    @Nullable
    private Channel.SimpleChannelModel requestedChannel;

    public MainPresenterImpl(AppTordanor app, @Nullable MainView mainView) {
        this.app = app;
        this.mainView = mainView;
        // The listener fields are declared further down but are already set here, because field
        // initialisers run before the constructor body.
        this.accountInteractor = new MainAccountInteractorImpl(accountLoadFinished);
        this.channelUrlInteractor = new MainChannelUrlInteractorImpl(channelUrlLoadFinished);
    }

    @Override
    public void getAccount() {
        accountInteractor.getAccount(app);
    }

    @Override
    public void getChannelUrl(@Nullable Channel.SimpleChannelModel channelModel) {
        // A null model is ignored, and requestedChannel keeps its previous value.
        if (channelModel == null) {
            return;
        }
        requestedChannel = channelModel;
        channelUrlInteractor.getChannelUrl(app, channelModel.getId());
    }

    @Override
    public boolean hasView() {
        return mainView != null;
    }

    @Override
    public void setView(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void onDestroy() {
        // Only the view is dropped; requests still running end in callbacks that find no view and
        // do nothing.
        mainView = null;
    }

    private void onAccountLoaded(UserAccount userAccount) {
        // With no view the account is not saved either, since the save comes after this check.
        if (mainView == null) {
            return;
        }
        // The stored user data is read first, so a null account still gives the view the last
        // saved data.
        UserData userData = UtilsCore.getUserData(app.getAppContext());
        // Only a non-null account overwrites the stored fields and saves them.
        if (userAccount != null) {
            fillUserData(userData, userAccount);
            UtilsCore.saveUserData(app.getAppContext(), userData);
        }
        mainView.setUserAccount(userData);

        boolean isRedirected = false;
        // The redirect choice is made once, because the flag is cleared first, so later account
        // loads go straight to the video box check.
        if (mainView.isFirstActivityCreated()) {
            mainView.setFirstActivityCreated(false);
            isRedirected = mainView.redirectToPage();
            // The account's start page is used only when no requested page took over and the
            // screen was started from one of the listed activities.
            if (!isRedirected && isStartedByLogIn(mainView.getStartedContextName())) {
                isRedirected = mainView.redirectToStartPage(userData);
            }
        }
        // Video starts only when no redirect happened and the view has a box for the account's
        // theme video type.
        if (!isRedirected && mainView.switchOnVideoBox(userData)) {
            mainView.startVideo(userData);
        }
    }

    /**
     * The start page of the account is opened only after the sign in (init, terms of agreement or sign in screen).
     */
    private boolean isStartedByLogIn(@Nullable String startedContextName) {
        // Matches the starter by exact class name against the init, terms and error activity
        // classes; a null name gives false.
        return startedContextName != null && (
                startedContextName.equals(app.getInitActivityClass().getName())
                        || startedContextName.equals(app.getToAActivityClass().getName())
                        || startedContextName.equals(app.getErrorActivityClass().getName()));
    }

    /**
     * Each account field is passed to its setter without a null check, so whatever the account
     * holds replaces the stored value.
     */
    private static void fillUserData(UserData userData, UserAccount userAccount) {
        userData.setStartPage(userAccount.getStartPage());
        userData.setSubscriberName(userAccount.getSubscriberName());
        userData.setAccountNumber(userAccount.getAccountNumber());
        userData.setSubTheme(userAccount.getSubTheme());
        userData.setMenuTheme(userAccount.getMenuTheme());
        userData.setThemeVideoType(userAccount.getThemeVideoType());
        userData.setCustomVideoUrl(userAccount.getCustomVideoUrl());
        userData.setPackageName(userAccount.getPackageName());
        userData.setExpirationTime(userAccount.getExpirationTime());
        userData.setSubscriberPin(userAccount.getSubscriberPin());
        userData.setLocation(userAccount.getLocation());
        userData.setOffset(userAccount.getOffset());
        userData.setTimezone(userAccount.getTimezone());
        userData.setDevices(userAccount.getDevices());
        userData.setDeviceIdentifier(userAccount.getDeviceIdentifier());
        userData.setDeviceModel(userAccount.getDeviceModel());
        userData.setDeviceFirmware(userAccount.getDeviceFirmware());
        userData.setDeviceExternalIP(userAccount.getDeviceExternalIP());
        userData.setDeviceISP(userAccount.getDeviceISP());
        userData.setDeviceThemes(userAccount.getDeviceThemes());
    }

    /**
     * Account callbacks reach the view only while one is attached; onAnnouncement asks the view to
     * get the announcement.
     */
    private final MainAccountInteractor.OnLoadFinished accountLoadFinished = new MainAccountInteractor.OnLoadFinished() {
        @Override
        public void onAccountLoadFinished(UserAccount userAccount) {
            onAccountLoaded(userAccount);
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
            if (mainView != null) {
                mainView.onError(throwable);
            }
        }

        @Override
        public void onUnsuccessful(Response response) {
            if (mainView != null) {
                mainView.onUnsuccessful(response);
            }
        }

        @Override
        public void onAnnouncement() {
            if (mainView != null) {
                mainView.getAnnouncement();
            }
        }
    };

    private final MainChannelUrlInteractor.OnLoadFinished channelUrlLoadFinished = new MainChannelUrlInteractor.OnLoadFinished() {
        @Override
        public void onUrlLoadFinished(@Nullable PlaybackUrl playbackUrl) {
            // A null URL is dropped without telling the view.
            if (mainView != null && playbackUrl != null) {
                mainView.playChannel(playbackUrl, requestedChannel);
            }
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
            if (mainView != null) {
                mainView.onError(throwable);
            }
        }

        @Override
        public void onUnsuccessful(Response response) {
            if (mainView != null) {
                mainView.onUnsuccessful(response);
            }
        }

        @Override
        public void onAnnouncement() {
            if (mainView != null) {
                mainView.getAnnouncement();
            }
        }
    };
}
