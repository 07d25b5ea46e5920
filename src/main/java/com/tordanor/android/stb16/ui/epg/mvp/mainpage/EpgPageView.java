package com.tordanor.android.stb16.ui.epg.mvp.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * A page showing the programmes of some channels (programmes by channel id).
 */
public interface EpgPageView extends GlobView {

    void onEmptyResponse();

    void onEpgError(@Nullable Throwable throwable);

    void onEpgUnsuccessful(Response response);

    void mediaObjectsLoaded(Map<String, List<Programme>> mediaObjectsMap);
}
