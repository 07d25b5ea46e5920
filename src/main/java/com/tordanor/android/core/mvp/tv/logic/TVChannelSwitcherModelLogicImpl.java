/*
 * Holds the switcher's state: the channel storage, the current channel and category, a start
 * channel id, and the digits typed so far. setChannelsMap fills the storage and picks a current
 * channel if none is set yet, first by the start id and then by the first listed number. Up and
 * down moves walk the storage's current number list with wrap-around. EPG data is attached to
 * channels by matching their EPG id.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.tv.ChannelStorage;

import java.util.List;
import java.util.Map;

class TVChannelSwitcherModelLogicImpl implements TVChannelSwitcherModelLogic{


    /**
     * Marks that no start channel was given; it is widened to -1L when compared with the long id.
     */
    private static final byte INVALID_CHANNEL_ID = -1;

    private ChannelStorage channelStorage;
    private TVChannel currentChannel;
    private Category currentCategory;
    /**
     * null means no number is being typed; the presenter's isTyping relies on this.
     */
    private String typedChannelNumber = null;
    private long startChannelId;

    TVChannelSwitcherModelLogicImpl(){
        channelStorage = new ChannelStorage();
        startChannelId = INVALID_CHANNEL_ID;
    }

    TVChannelSwitcherModelLogicImpl(long startChannelId) {
        channelStorage = new ChannelStorage();
        this.startChannelId = startChannelId;
    }

    @Override
    public void setChannelsMap(List<TVChannel> tvChannelList) {
        channelStorage.setChannels(tvChannelList);

        // An existing current channel is kept across reloads even if the new list does not contain
        // it.
        if (currentChannel == null && startChannelId != INVALID_CHANNEL_ID) {
            currentChannel = getChannelByID(startChannelId);
        }
        if (currentChannel == null && !channelStorage.getChannelNumbers().isEmpty()) {
            currentChannel = channelStorage.getChannel(0);
        }
    }

    @Override
    public TVChannel getChannelByID(long id) {
        return channelStorage.getChannelById(id);
    }

    @Override
    @Nullable
    public TVChannel getChannelByNumber(int channelNumber) {
        return channelStorage.getChannelByNumber(channelNumber);
    }

    @Override
    public TVChannel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void setCurrentChannel(TVChannel tvChannel) {
        currentChannel = tvChannel;
    }

    @Override
    public Category getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public void setCurrentCategory(@NonNull Category currentCategory) {
        this.currentCategory = currentCategory;
    }

    @Override
    public void setStartChannelId(long startChannelId) {
        this.startChannelId = startChannelId;
    }

    @Override
    public boolean addEpgForChannel(Map<String, List<Programme>> epgMap) {
        boolean isCurrentChannelUpdate = false;
        Log.d("EPG", " onRefreshChannelInfo ");
        // Every key is compared against every stored channel, so several channels sharing an EPG
        // id all receive the same programme list.
        for (String key : epgMap.keySet()) {
            for (TVChannel tvChannel : channelStorage.getChannelsMap().values()) {
                if (tvChannel.getEpgId().equals(key)) {
                    tvChannel.setAllChildrenList(epgMap.get(key));
                    // Expects a current channel to be set whenever a key matches, since equals is
                    // called on it.
                    if (currentChannel.equals(tvChannel)) {
                        isCurrentChannelUpdate = true;
                        Log.d("EPG", " onRefreshChannelInfo " + tvChannel.getName());
                    }
                }
            }
        }
        return isCurrentChannelUpdate;
    }

    @Override
    public void switchChannelUp() {
        List<Integer> channelNumbers = channelStorage.getChannelNumbers();
        // Example with numbers [1, 2, 5] and current channel 1: index 0 becomes -1, wraps to 2,
        // and channel 5 becomes current. A current channel missing from the list gives -1, then
        // -2, so it also lands on the last entry.
        int index = channelNumbers.indexOf(currentChannel.getChannelNumber());
        index--;
        if (index < 0) {
            index = channelNumbers.size() - 1;
        }
        currentChannel = channelStorage.getChannelByNumber(channelNumbers.get(index));
    }

    @Override
    public void switchChannelDown() {
        List<Integer> channelNumbers = channelStorage.getChannelNumbers();
        // With the same list and current channel 5, index 2 becomes 3 and wraps to 0, which is
        // channel 1. A missing current channel gives -1 + 1, the first entry. Both moves need a
        // non-empty list.
        int index = channelNumbers.indexOf(currentChannel.getChannelNumber());
        index++;
        if (index >= channelNumbers.size()) {
            index = 0;
        }
        currentChannel = channelStorage.getChannelByNumber(channelNumbers.get(index));
    }

    @Override
    public String getTypedChannelNumber() {
        return typedChannelNumber;
    }

    @Override
    public void setTypedChannelNumber(String typedChannelNumber) {
        this.typedChannelNumber = typedChannelNumber;
    }

}
