/*
 * Fetches programme guide data for a list of TV channels. Epoch-millisecond bounds are printed as
 * UTC timestamps, the channels' EPG ids are packed into a ForEpg body, and Api.getEpg posts it.
 * The blocking path returns a map from EPG id to programmes or throws; the callback path hands the
 * same Call to RequestEngine.asyncRequest.
 */
package com.tordanor.android.core.network;

import android.util.Log;

import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;

class EpgReq {
    private static final String EPG_REQ_LOG = "EPGREQ";
    /**
     * Joda formatters are immutable, so one static instance is shared by all calls. The quoted Z
     * is a literal that is right only because withZoneUTC forces UTC output; for example, 0 prints
     * as 1970-01-01T00:00:00Z.
     */
    private static DateTimeFormatter epgRequestDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();

    static Map<String, List<Programme>> getEpg(Api api, List<TVChannel> channels, long dateFrom, long dateTo,
                                               OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        String strFrom = formDateStringForEpgReq(dateFrom);
        String strTo = formDateStringForEpgReq(dateTo);

        ForEpg forEpg = formForEpg(channels, strFrom, strTo);

        return getEpg(api, forEpg, onResponseListener);
    }

    private static String formDateStringForEpgReq(long date) {
        return epgRequestDateTimeFormatter.print(date);
    }

    private static Map<String, List<Programme>> getEpg(Api api, ForEpg forEpg, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Call<Map<String, List<Programme>>> callEpg = api.getEpg(forEpg);
        return RequestEngine.syncRequest(callEpg, onResponseListener);
    }

    static void getEpg(Api api, List<TVChannel> channels, long dateFrom, long dateTo, RetrofitMigrationCallback<Map<String, List<Programme>>> callback) {
        String strFrom = formDateStringForEpgReq(dateFrom);
        String strTo = formDateStringForEpgReq(dateTo);

        ForEpg forEpg = formForEpg(channels, strFrom, strTo);
        // Logs the whole channel list's string form and both bounds at debug level on each async
        // call.
        Log.d("EPG", " getEpg " + channels + " ," + strFrom + " ," + strTo);
        getEpg(api, forEpg, callback);
    }

    private static void getEpg(Api api, ForEpg forEpg, RetrofitMigrationCallback<Map<String, List<Programme>>> callback) {
        Call<Map<String, List<Programme>>> call = api.getEpg(forEpg);
        RequestEngine.asyncRequest(call, callback);
    }

    private static ForEpg formForEpg(List<TVChannel> channels, String from, String to) {
        ForEpg forEpg = new ForEpg();
        forEpg.setFromDate(from);
        forEpg.setToDate(to);
        for (TVChannel channel : channels) {
            // Channels with an empty EPG id are left out of the request, and commas are stripped
            // from the others, so "12,3" is sent as "123".
            if (!channel.getEpgId().isEmpty()) {
                String epgIdStr = channel.getEpgId().replace(",", "");
                forEpg.getChannelEpgIds().add(epgIdStr);
            }
        }
        return forEpg;
    }
}
