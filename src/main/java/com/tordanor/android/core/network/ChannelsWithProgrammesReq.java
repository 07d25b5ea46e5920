/*
 * Joins TV channels with their guide programmes into a map sorted by channel number. The first
 * method runs on a new background thread: it loads a category's channels, fetches their EPG and
 * attaches each channel's programme list. It keeps Default channels at their numbers and moves
 * Last channels, and channels of any other order type, to the ends of the int range before calling
 * the callback. The second method does the same synchronously for a given set and keeps each
 * channel's existing number. In both, a failed EPG fetch is reported as non-fatal and replaced by
 * a placeholder map, so channels are still returned.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ChannelsWithProgrammesReq {
    static void getChannelsMapWithProgrammes(final RequestEngine requestEngine,
                                             final long categoryId,
                                             final long startProgrammesTime, final long endProgrammesTime,
                                             final SyncCallback<Map<Integer, TVChannel>> callback,
                                             final OnResponseListener onResponseListener) {
        // Each call starts a fresh thread, so callback.success and callback.failure run on that
        // thread, not on the caller's.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The TreeMap keeps channels ordered by key; two channels with the same number
                // collide, and the later one replaces the earlier one.
                TreeMap<Integer, TVChannel> channelHashMap = new TreeMap<>();
                Map<String, List<Programme>> epg;
                try {
                    List<TVChannel> channelList = requestEngine.getTVChannelList(categoryId, MediaStatisticsType.TV, onResponseListener);
                    try {
                        epg = requestEngine.getEpg(channelList, startProgrammesTime, endProgrammesTime, onResponseListener);
                    } catch (Throwable error) {
                        QAUtils.CrashLoggerUtils.sendNonFatalThrowable(error);
                        error.printStackTrace();
                        epg = new HashMap<>();
                        ArrayList<Programme> programmesList = new ArrayList<>();
                        programmesList.add(new Programme());
                        // The placeholder holds one blank Programme under the empty key. A channel
                        // whose EPG id is "" gets that one-item list, and every other channel gets
                        // null from epg.get.
                        epg.put("", programmesList);
                    }
                    // Separate counters give custom-ordered channels distinct keys. The first Last
                    // channel gets Integer.MAX_VALUE - 1 and the next MAX_VALUE - 2, so Last
                    // channels sort after all others but in reverse list order. Other non-Default
                    // channels get MIN_VALUE + 1, + 2 and so on, sorting before all others in list
                    // order.
                    int customLastCount = 0, customFirstCount = 0;
                    for (TVChannel channel : channelList) {
                        List<Programme> list = epg.get(channel.getEpgId());
                        channel.setAllChildrenList(list);
                        if (channel.getOrderType() == OrderType.Default) {
                            channelHashMap.put(channel.getChannelNumber(), channel);
                        } else if (channel.getOrderType() == OrderType.Last) {
                            channel.setChannelNumber((Integer.MAX_VALUE - (++customLastCount)));
                            channelHashMap.put(channel.getChannelNumber(), channel);
                        } else {
                            channel.setChannelNumber(Integer.MIN_VALUE + (++customFirstCount));
                            channelHashMap.put(channel.getChannelNumber(), channel);
                        }
                    }
                    callback.success(channelHashMap);
                } catch (TordanorServerException | IOException e) {
                    e.printStackTrace();
                    callback.failure(e);
                }
            }
        }.start();
    }

    /**
     * This synchronous overload declares no checked exceptions and does no reordering; the
     * channels' current numbers become the keys.
     */
    static Map<Integer, TVChannel> getChannelsMapWithProgrammes(RequestEngine requestEngine, Set<TVChannel> channelSet, long startProgrammesTime, long endProgrammesTime, OnResponseListener onResponseListener) {
        TreeMap<Integer, TVChannel> channelHashMap = new TreeMap<>();
        Map<String, List<Programme>> epg;
        try {
            // The set is copied because getEpg takes a List; the loop below walks the set itself.
            List<TVChannel> channelList = new ArrayList<>(channelSet);
            epg = requestEngine.getEpg(channelList, startProgrammesTime, endProgrammesTime, onResponseListener);
        } catch (Throwable error) {
            error.printStackTrace();
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(error);
            epg = new HashMap<>();
            ArrayList<Programme> programmesList = new ArrayList<>();
            programmesList.add(new Programme());
            epg.put("", programmesList);
        }
        for (TVChannel channel : channelSet) {
            List<Programme> list = epg.get(channel.getEpgId());
            channel.setAllChildrenList(list);
            channelHashMap.put(channel.getChannelNumber(), channel);
        }
        return channelHashMap;
    }
}
