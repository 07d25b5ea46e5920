package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.channels.DBChannelModel;

import java.util.List;

/**
 * The presenter of a page of programmes: stb16's EpgPagePresenterImpl (the same presenter), with the most watched
 * channels of the core's interactor.
 */
public class EpgPagePresenterImpl extends com.tordanor.android.stb16.ui.epg.mvp.mainpage.EpgPagePresenterImpl
        implements EpgPagePresenter, EpgPageInteractor.OnLoadFinished {

    private EpgPageInteractor epgPageInteractor;

    public EpgPagePresenterImpl(EpgPageView epgPageView) {
        super(epgPageView);
        epgPageInteractor = new EpgPageInteractorImpl(this);
    }

    @Override
    public List<DBChannelModel> getMostWatchedChannels(AppTordanor app) {
        return epgPageInteractor.getMostWatchedChannels(app);
    }
}
