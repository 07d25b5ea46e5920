/*
 * Builds query maps for VOD requests and sends them through Api and RequestEngine. Results come
 * back either asynchronously through a callback or synchronously as the returned Content. A
 * non-empty search query replaces the category filter, and createParamsMap always adds page and
 * count.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

class VodReq {
    /**
     * Examples: (null, 12, 2, 20) gives {categoryId=12, page=2, count=20}. ("news", 5, 0, 10)
     * gives {q=news, page=0, count=10}, and the category id is dropped.
     */
    private static HashMap<String, String> createParamsMap(String searchRequest, long categoryId, int pageNum, int vodsOnPageCount) {
        HashMap<String, String> queryMap = new HashMap<>();
        if (searchRequest == null || searchRequest.isEmpty()) {
            queryMap.put("categoryId", String.valueOf(categoryId));
        } else {
            queryMap.put("q", searchRequest);
        }
        queryMap.put("page", String.valueOf(pageNum));
        queryMap.put("count", String.valueOf(vodsOnPageCount));
        return queryMap;
    }

    private static HashMap<String, String> createParamsMapForIdRequest() {
        HashMap<String, String> queryMap = new HashMap<>();
        // The parameter is sent with an empty value, acting as a flag.
        queryMap.put("idsOnly", "");
        return queryMap;
    }


    static void getPopularVod(Api api, long categoryId, final RetrofitMigrationCallback<List<Vod>> callSV) {
        // Page and count are both sent as 0 here.
        HashMap<String, String> queryMap = createParamsMap(null, categoryId, 0, 0);
        Call<List<Vod>> call = api.getMostWatchedVod(queryMap);
        RequestEngine.asyncRequest(call, callSV);
    }

    static void getVodIds(Api api, final RetrofitMigrationCallback<List<BaseEntity>> callSV) {
        HashMap<String, String> queryMap = createParamsMapForIdRequest();
        Call<List<BaseEntity>> call = api.getVodIds(queryMap);
        RequestEngine.asyncRequest(call, callSV);
    }

    static void getVod(Api api, long categoryId, int pageNum, int vodsOnPageCount, final RetrofitMigrationCallback<Content<Vod>> callSV) {
        HashMap<String, String> queryMap = createParamsMap(null, categoryId, pageNum, vodsOnPageCount);
        Call<Content<Vod>> call = api.getVod(queryMap);
        RequestEngine.asyncRequest(call, callSV);
    }

    /**
     * Synchronous variant: it blocks the caller, and IOException and TordanorServerException from
     * syncRequest propagate unchanged.
     */
    static Content<Vod> getVod(Api api, long id, int page, int vodsOnPageCount, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        HashMap<String, String> queryMap = createParamsMap(null, id, page, vodsOnPageCount);
        Call<Content<Vod>> call = api.getVod(queryMap);
        return RequestEngine.syncRequest(call, globOnLoadListener);
    }

    static Content<Vod> getVod(Api api, String searchQuery, int page, int vodsOnPageCount, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        // The 0 category id only reaches the server when searchQuery is null or empty; then the
        // request becomes categoryId=0.
        HashMap<String, String> queryMap = createParamsMap(searchQuery, 0l, page, vodsOnPageCount);
        Call<Content<Vod>> call = api.getVod(queryMap);
        return RequestEngine.syncRequest(call, globOnLoadListener);
    }
}
