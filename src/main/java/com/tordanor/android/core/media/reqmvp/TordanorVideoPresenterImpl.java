/*
 * Turns media items into playback request URLs through the interactor and hands the results back
 * to the bound view. Each load stores its request URL in latestRequestUrl. The interactor
 * callbacks pass a response on only when the response's request URL equals that value, so older
 * requests are dropped. Live-channel time shifting is delegated to a RewindEngine: the presenter
 * asks it for a target value, then maps that to a live reload, a boundary notice, a move to the
 * next programme or a rewind URL request.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.RewindRequestChannelUrlBody;
import com.tordanor.android.core.data.RewindResponseDataItem;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.network.OnResponseListener;

import okhttp3.HttpUrl;
import okhttp3.Request;

import retrofit2.Response;

public class TordanorVideoPresenterImpl implements TordanorVideoPresenter, TordanorVideoInteractor.OnLoadFinishedListener {

    /**
     * Placeholder used when no request is pending; it is not a URL, so no response URL can equal
     * it.
     */
    private final static String NO_REQUEST = "no request url";

    private final TordanorVideoInteractor tordanorVideoInteractor;
    private TordanorVideoView tordanorVideoView;
    private AppTordanor appTordanor;

    private RewindEngine rewindEngine = new RewindEngine();

    /**
     * URL of the most recent request; the URL callbacks compare each response's request URL
     * against it.
     */
    private String latestRequestUrl = NO_REQUEST;
    private AnnouncePresenter announcePresenter;

    /**
     * Handed to the interactor through getAnnounceListener; it reloads announcements only while an
     * announcement presenter is set.
     */
    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            if (announcePresenter != null) {
                announcePresenter.getAnnouncements(appTordanor);
            }
        }
    };

    public TordanorVideoPresenterImpl(AppTordanor appTordanor, TordanorVideoView tordanorVideoView) {
        this.appTordanor = appTordanor;
        this.tordanorVideoView = tordanorVideoView;
        // The interactor gets this presenter as its OnLoadFinishedListener, so load results return
        // through the on... callbacks below.
        this.tordanorVideoInteractor = new TordanorVideoInteractorImpl(this);
    }

    @Override
    public String loadVodUrl(MediaObject item) {
        // Keeping the URL lets onUrlLoadFinished accept this request's response; the same string
        // is returned to the caller.
        Request request = tordanorVideoInteractor.getVodURL(appTordanor, item.getMediaId());
        latestRequestUrl = request.url().toString();
        return latestRequestUrl;
    }

    @Override
    public String loadTrailerUrl(MediaObject item) {
        Request request = tordanorVideoInteractor.getVodTrailerURL(appTordanor, item.getMediaId());
        latestRequestUrl = request.url().toString();
        return latestRequestUrl;
    }

    @Override
    public void loadCatchUpUrl(Context context, MediaObject item) {
        // The branch depends only on the runtime class's simple name. For TVActivity the
        // interactor gets the item's video URL and the media id with ".m3u8" appended, so id 42
        // gives "42.m3u8"; any other context gets the item itself. Both branches cast item to
        // CatchupHelper, so another MediaObject type throws ClassCastException.
        if (context.getClass().getSimpleName().equals("TVActivity")) {
            tordanorVideoInteractor.getCatchUpUrl(context, ((CatchupHelper) item).getVideoUrl(), item.getMediaId() + ".m3u8");
        } else {
            tordanorVideoInteractor.getCatchUpUrl(context, (CatchupHelper) item);
        }

    }

    @Override
    public void setCountRewindCurrentChannel(int count) {
        rewindEngine.setCountRewindCurrentChannel(count);
    }

    @Override
    public int getCountRewindCurrentChannel() {
        return rewindEngine.getCountRewindCurrentChannel();
    }

    @Override
    public String loadChannelUrl(MediaObject item) {
        Request request = tordanorVideoInteractor.getChannelURL(appTordanor, item.getMediaId());
        latestRequestUrl = request.url().toString();

        // Marks this item as playing live in the engine; the rewind methods later take the channel
        // from getCurrentMediaObject.
        rewindEngine.onSelectChannelRealTime(item);

        return latestRequestUrl;
    }

    @Override
    public String loadRecordUrl(MediaObject item) {
        Request request = tordanorVideoInteractor.getRecordURL(appTordanor, item.getMediaId());
        latestRequestUrl = request.url().toString();
        return latestRequestUrl;
    }

    @Override
    public String loadChannelUrl(MediaObject item, @Nullable ProgrammeTime curProgramme) {
        Request request = tordanorVideoInteractor.getChannelURL(appTordanor, item.getMediaId());
        latestRequestUrl = request.url().toString();

        rewindEngine.onSelectChannelRealTime(item);
        // Bounds are applied after the engine has switched channel; a null programme keeps the
        // previous bounds.
        setCurrentProgrammeTime(curProgramme);

        return latestRequestUrl;
    }

    @Override
    public void setCurrentProgrammeTime(@Nullable ProgrammeTime programmeTime) {
        // Null leaves both the existing bounds and the DLR control untouched.
        if (programmeTime != null) {
            rewindEngine.setRewindPeriodBounds(programmeTime.getStartTime(), programmeTime.getStopTime());
        }

        if (tordanorVideoView != null && programmeTime != null) {
            // The DLR control visibility follows the engine's answer for the new bounds, and is
            // set only while a view is bound.
            tordanorVideoView.setDLRControlVisible(rewindEngine.isRewindPossible());
        }
    }

    @Override
    public void resetCurrentProgrammeTime() {
        // Both bounds become -1; unlike setCurrentProgrammeTime, the view's DLR control is not
        // updated here.
        rewindEngine.setRewindPeriodBounds(-1L, -1L);
    }

    @Override
    public void rewindStream() {
        if (rewindEngine.isRewindPossible()) {
            MediaObject currentMediaObject = rewindEngine.getCurrentMediaObject();
            // The engine returns either a time or one of the negative codes handled by
            // loadNewChannelUrl.
            long neededTime = rewindEngine.onRewindStream();
            loadNewChannelUrl(currentMediaObject, neededTime);
        }
    }

    @Override
    public void fastForwardStream() {
        if (rewindEngine.isRewindPossible()) {
            MediaObject currentMediaObject = rewindEngine.getCurrentMediaObject();
            long neededTime = rewindEngine.onFastForwardStream();
            loadNewChannelUrl(currentMediaObject, neededTime);
        }

    }

    @Override
    public void dlrStream(int countSelectedMinuts) {
        if (rewindEngine.isRewindPossible()) {
            MediaObject currentMediaObject = rewindEngine.getCurrentMediaObject();
            // The count is stored before onContinueRewindStream, so the engine works from the new
            // count.
            rewindEngine.setCountRewindCurrentChannel(countSelectedMinuts);
            long neededTime = rewindEngine.onContinueRewindStream();
            loadNewChannelUrl(currentMediaObject, neededTime);
        }

    }

    @Override
    public void rewindToBeginProgramme() {
        // Integer division by 30000 turns the maximum rewind length into a count. For example,
        // 3600000 gives 120, and anything under 30000 gives 0.
        dlrStream((int) (rewindEngine.getMaxRewindingLength() / 30000L));
    }

    @Override
    public boolean isProgrammeStarted() {
        return rewindEngine.isProgrammeTimeStarted();
    }

    @Override
    public void onDetachedFromWindow() {
        rewindEngine.realizeRewindScheduler();
    }

    @Override
    public Pair<Long, Long> checkProgrammePlayingPositionState() {
        // Once the programme has ended and a view is bound, the view is asked for the next
        // programme at the current rewind offset. A non-null answer moves the bounds to it; null
        // keeps the old ones.
        if (rewindEngine.isProgrammeTimeFinished() && tordanorVideoView != null) {
            long offsetToBeTimeFinish = rewindEngine.calculateNeededRewindedTimeInMils();
            ProgrammeTime programme = tordanorVideoView.onNextProgram(offsetToBeTimeFinish);
            if (programme != null) {
                long newBegin = programme.getStartTime();
                rewindEngine.setRewindPeriodBounds(newBegin, programme.getStopTime());
            }
        }
        // The same pair of values the callbacks pass to setRealRewindTimeOffset.
        return new Pair<>(rewindEngine.getEndProgrammePlayingOffset(), rewindEngine.getMaxRewindingLength());
    }

    @Override
    public void pause() {
        if (rewindEngine.isRewindPossible()) {
            rewindEngine.pause();
        }
    }

    @Override
    public void startRewindPlay() {
        if (rewindEngine.isRewindPossible()) {
            MediaObject currentMediaObject = rewindEngine.getCurrentMediaObject();
            long neededTime = rewindEngine.startRewindPlay();
            loadNewChannelUrl(currentMediaObject, neededTime);
        }

    }

    // neededTime: -1 back to live, -2 outside the start rewind bound, -3 switch to the next programme
    private void loadNewChannelUrl(MediaObject currentMediaObject, long neededTime) {
        // Without a current channel, no value of neededTime has any effect.
        if (currentMediaObject != null) {
            if (neededTime == -1L) {
                // Uses the one-argument loadChannelUrl, which stores a new request URL and
                // re-registers the channel as live but leaves the bounds as they were.
                loadChannelUrl(currentMediaObject);
            } else if (neededTime == -2L) {
                if (tordanorVideoView != null) {
                    // Only the view is told and continued sending stops; latestRequestUrl keeps
                    // its old value, so the previous request's response can still reach the view.
                    long offsetToBeTimeFinish = rewindEngine.calculateNeededRewindedTimeInMils();
                    tordanorVideoView.onGetOutFromStartRewindBound(offsetToBeTimeFinish);
                    rewindEngine.stopContinueSending();
                }
            } else if (neededTime == -3L) {
                if (tordanorVideoView != null) {
                    long offsetToBeTimeFinish = rewindEngine.calculateNeededRewindedTimeInMils();
                    ProgrammeTime programme = tordanorVideoView.onNextProgram(offsetToBeTimeFinish);
                    // If the view has no next programme, the rewind offset itself becomes the
                    // start time and the bounds stay unchanged.
                    long newBegin = offsetToBeTimeFinish;
                    if (programme != null) {
                        newBegin = programme.getStartTime();
                        rewindEngine.setRewindPeriodBounds(newBegin, programme.getStopTime());
                    }

                    RewindRequestChannelUrlBody date = new RewindRequestChannelUrlBody();
                    // Divided by 1000 before sending, so 90000 becomes 90; the branch below passes
                    // neededTime without this division.
                    date.setStartTime(newBegin / 1000);
                    // Storing the rewind URL lets onUrlRewindLoadFinished accept only this
                    // request's response.
                    latestRequestUrl = loadRewindChannelUrl(rewindEngine.getCurrentMediaObject(), date);
                }
            } else {
                RewindRequestChannelUrlBody date = new RewindRequestChannelUrlBody();
                date.setStartTime(neededTime);
                latestRequestUrl = loadRewindChannelUrl(rewindEngine.getCurrentMediaObject(), date);
            }
        }
    }

    private String loadRewindChannelUrl(MediaObject item, RewindRequestChannelUrlBody date) {
        // Unlike the other loaders, this does not touch latestRequestUrl; its callers assign the
        // result.
        Request request = tordanorVideoInteractor.getRewindChannelURL(appTordanor, item.getMediaId(), date);
        return request.url().toString();
    }

    @Override
    public void onLockedChannel() {
        // After this, responses still in flight cannot match the placeholder and are ignored.
        latestRequestUrl = NO_REQUEST;
    }

    @Override
    public void bind(TordanorVideoView tordanorVideoView, AnnouncePresenter announcePresenter, AppTordanor appTordanor) {
        this.tordanorVideoView = tordanorVideoView;
        this.appTordanor = appTordanor;
        this.announcePresenter = announcePresenter;
    }

    @Override
    public void setAnnouncePresenter(AnnouncePresenter announcePresenter) {
        // Stored only while a view is bound; calls made after unbind are dropped.
        if (tordanorVideoView != null) {
            this.announcePresenter = announcePresenter;
        }
    }

    @Override
    public void unbind() {
        // After this, each load callback below finds no view and does nothing; the rewind engine
        // keeps its state.
        tordanorVideoView = null;
        appTordanor = null;
        announcePresenter = null;

        latestRequestUrl = NO_REQUEST;
    }

    @Override
    public void onUrlLoadFinished(PlaybackUrl responseDate, Response response) {
        // A response to an earlier request, or one arriving after onLockedChannel, fails this
        // comparison and is dropped.
        if (tordanorVideoView != null && response != null) {
            HttpUrl sourceUrl = response.raw().request().url();
            if (latestRequestUrl.equals(sourceUrl.toString())) {
                tordanorVideoView.onURLCallBackSuccess(responseDate);
                tordanorVideoView.setRealRewindTimeOffset(rewindEngine.getEndProgrammePlayingOffset(), rewindEngine.getMaxRewindingLength());
            }
        }
    }

    @Override
    public void onUrlRewindLoadFinished(RewindResponseDataItem responseDate, Response response) {
        HttpUrl sourceUrl = null;
        if (response != null) {
            sourceUrl = response.raw().request().url();
        }
        // A missing view, response, body or a URL mismatch drops the result silently.
        if (tordanorVideoView != null && sourceUrl != null && latestRequestUrl.equals(sourceUrl.toString()) && responseDate != null) {
            tordanorVideoView.onURLRewindCallBackSuccess(responseDate.getPlayUrl());
            if (rewindEngine != null) {
                Long urlTime = responseDate.getFromSec();
                // A missing fromSec is passed as 0, together with the request URL and the continue
                // URL from the body.
                rewindEngine.onUrlRewindLoadFinished(latestRequestUrl, responseDate.getContinueUrl(), urlTime != null ? urlTime : 0);
                tordanorVideoView.setRealRewindTimeOffset(rewindEngine.getEndProgrammePlayingOffset(), rewindEngine.getMaxRewindingLength());
            }
        }
    }

    @Override
    public void onCatchUpUrlLoadFinished(String responseDate) {
        // Catch-up results skip the URL comparison, so any catch-up response reaches a bound view.
        if (tordanorVideoView != null) {
            tordanorVideoView.onURLCallBackSuccessRunInUI(responseDate);
        }
    }

    @Override
    public void onUrlLoadFailure(@Nullable Throwable t, Response error) {
        // Failures are forwarded without checking latestRequestUrl, so a failure of an older
        // request still reaches the view.
        if (tordanorVideoView != null) {
            tordanorVideoView.defaultFailureSituationHandle(t, error);
        }
    }

    @Override
    public void onFixedCatchUpError() {
        if (tordanorVideoView != null) {
            tordanorVideoView.onURLCallBackErrorRunInUI();
        }
    }

    @Override
    public OnResponseListener getAnnounceListener() {
        return onResponseListener;
    }
}
