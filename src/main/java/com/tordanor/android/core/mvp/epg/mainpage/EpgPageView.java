/*
 * Callbacks for the EPG page: programmes keyed by a string, an empty response, an error that may
 * be null, or an unsuccessful Retrofit response.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface EpgPageView extends GlobView {

    void onEmptyResponse();

    void onEpgError(@Nullable Throwable throwable);

    void onEpgUnsuccessful(Response response);

    void mediaObjectsLoaded(Map<String, List<Programme>> mediaObjectsMap);
}
