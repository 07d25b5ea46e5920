/*
 * Builds query maps for the shared channels endpoint and runs the matching Api call. The async
 * variants pass the Call to RequestEngine.asyncRequest with a callback; the blocking variants use
 * RequestEngine.syncRequest, which returns the list or throws. Every entry point builds its query
 * through createParamsMap, so the shape of ids-only, TV and radio requests is fixed in one place.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

class ChannelReq {
    static void getTVChannelList(final Api api, final long categoryId, MediaStatisticsType type,
                                 final RetrofitMigrationCallback<List<TVChannel>> channelListCallBack) {
        Map<String, String> params = createParamsMap(false, categoryId, type);
        Call<List<TVChannel>> call = api.getTVChannelList(params);
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    static void getTVChannelListIds(final Api api, final RetrofitMigrationCallback<List<BaseEntity>> channelListCallBack) {
        // categoryId 0 means no category to createParamsMap, so this asks for the ids of TV
        // channels with only idsOnly and type=TV in the query.
        Map<String, String> params = createParamsMap(true, 0, MediaStatisticsType.TV);
        Call<List<BaseEntity>> call = api.getIdChannelList(params);
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    static void getTVChannelListIds(final Api api, final RetrofitMigrationCallback<List<BaseEntity>> channelListCallBack, long categoryId) {
        Map<String, String> params = createParamsMap(true, categoryId, MediaStatisticsType.TV);
        Call<List<BaseEntity>> call = api.getIdChannelList(params);
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    static void getRadioChannelList(final Api api, long categoryId, MediaStatisticsType type, final RetrofitMigrationCallback<List<RadioChannel>> channelListCallBack) {
        Map<String, String> params = createParamsMap(false, categoryId, type);
        Call<List<RadioChannel>> call = api.getRadioChannelList(params);
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    /**
     * This is the blocking variant: the caller's thread waits for the reply. A server error
     * surfaces as TordanorServerException and a transport failure as IOException.
     */
    static List<TVChannel> getTVChannelList(final Api api, final long categoryId, MediaStatisticsType type,
                                            OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Map<String, String> params = createParamsMap(false, categoryId, type);
        Call<List<TVChannel>> call = api.getTVChannelList(params);
        return RequestEngine.syncRequest(call, onResponseListener);
    }

    static List<RadioChannel> getRadioChannelList(final Api api, long categoryId, MediaStatisticsType type, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Map<String, String> params = createParamsMap(false, categoryId, type);
        Call<List<RadioChannel>> call = api.getRadioChannelList(params);
        return RequestEngine.syncRequest(call, onResponseListener);
    }

    private static Map<String, String> createParamsMap(boolean idsOnly, long categoryId, MediaStatisticsType type) {
        Map<String, String> map = new HashMap<>();
        // In ids-only mode the category is optional, and 0 means leave it out. For example, (true,
        // 7, TV) gives idsOnly="", categoryId="7", type="TV", while (true, 0, TV) gives only
        // idsOnly="" and type="TV".
        if (idsOnly) {
            map.put("idsOnly", "");
            if(categoryId != 0) {
                map.put("categoryId", String.valueOf(categoryId));
            }
        } else {
            // Full lists always send categoryId, so 0 reaches the server as "0" instead of being
            // dropped.
            map.put("categoryId",String.valueOf(categoryId));
        }
        // type must be non-null, since name() is called on it; the enum constant's name is sent as
        // is.
        map.put("type", type.name());
        return map;
    }
}
