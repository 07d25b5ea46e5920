/*
 * Keeps TV channels keyed by channel number in a sorted map and exposes them through one of two
 * ordered number lists: the full list built by setChannels, or a list narrowed by setFilter.
 * Lookups by position, such as getChannel, getAdapterPositionBtChannel, findChannelById and
 * getChannelsSize, go through the list that is currently selected. Lookups by number or id read
 * the map directly. setChannels must come before setFilter, since the filter scans only the map,
 * and every call to setChannels drops back to the full list.
 */
package com.tordanor.android.core.mvp.tv;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChannelStorage {

    /**
     * Sorted by channel number, so iterating the values yields ascending numbers.
     */
    private final TreeMap<Integer, TVChannel> channels = new TreeMap<>();
    private AllStrategy allStrategy = new AllStrategy();
    private FilteredStrategy filteredStrategy = new FilteredStrategy();
    private ChannelStrategy currentStrategy = allStrategy;
    private String filter = "";

    public void setChannels(Collection<TVChannel> channelsArray) {
        channels.clear();
        allStrategy.getNumbers().clear();
        if (channelsArray != null) {
            for (TVChannel channel : channelsArray) {
                // A repeated channel number keeps the later channel in the map but is added to the
                // number list twice.
                channels.put(channel.getChannelNumber(), channel);
                allStrategy.getNumbers().add(channel.getChannelNumber());
            }
        }
        // Copies the full list so the filtered list starts complete rather than empty.
        filteredStrategy.setList(allStrategy.getNumbers());
        currentStrategy = allStrategy;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        if (filter != null) {
            filteredStrategy.getNumbers().clear();
            for (TVChannel channel : channels.values()) {
                // Case-insensitive substring match; an empty filter matches every name, and "news"
                // matches "BBC News".
                if (channel.getName().toUpperCase().contains(filter.toUpperCase())) {
                    filteredStrategy.getNumbers().add(channel.getChannelNumber());
                }
            }
            currentStrategy = filteredStrategy;
        } else {
            currentStrategy = allStrategy;
        }
    }

    public void updateChannels(Map<Integer, TVChannel> newChannels) {
        // Replaces or adds map entries only and marks them as having their child items loaded; the
        // number lists are not touched, so a number absent from them cannot be reached by
        // position.
        for (TVChannel channel : newChannels.values()) {
            channel.setChildItemsLoaded(true);
            channels.put(channel.getChannelNumber(), channel);
            Log.d("Keeper", " addMediaData " + channel.getChannelNumber() + " channel " + channel.getName() + " item size " + channel.getChildItemsCount());
        }
    }

    public Map<Integer, TVChannel> getChannelsMap() {
        return channels;
    }

    public List<Integer> getChannelNumbers() {
        return currentStrategy.getNumbers();
    }

    public List<Channel> getChannels() {
        List<Channel> list;
        List<Integer> numbers = currentStrategy.getNumbers();
        // Equal sizes are taken to mean the full list is active, so the map's values are copied in
        // ascending number order without per-number lookups.
        if (numbers.size() == channels.size()) {
            list = new ArrayList<>(channels.values());
        } else {
            list = new ArrayList<>(numbers.size());
            for (Integer number : currentStrategy.getNumbers()) {
                list.add(channels.get(number));
            }
        }
        return list;
    }

    public TVChannel getChannel(int index) {
        return channels.get(currentStrategy.getNumbers().get(index));
    }

    public int getAdapterPositionBtChannel(Channel channel) {
        return (channel != null) ? currentStrategy.getNumbers().indexOf(channel.getChannelNumber()) : -1;
    }

    public TVChannel getChannelByNumber(int index) {
        return channels.get(index);
    }

    public TVChannel getChannelByNumber(String searchNumber) {
        TVChannel newCurrentChannel = null;
        if (searchNumber != null && !searchNumber.isEmpty()) {
            try {
                // Integer.decode also accepts hex and octal forms, so "010" yields channel 8 and
                // "0x1F" yields 31; any parse failure is logged and null is returned.
                int currChannelNumber = Integer.decode(searchNumber);
                newCurrentChannel = getChannelByNumber(currChannelNumber);
            } catch (Exception ex) {
                Log.d("TVChannelSwitcherLogic", "Incorrect symbol \n" + ex);
            }
        }
        return newCurrentChannel;
    }

    @Nullable
    public TVChannel getChannelById(long channelId) {
        for (TVChannel channel : channels.values()) {
            if (channel.getId() == channelId) {
                return channel;
            }
        }
        return null;
    }

    public int findChannelById(long channelId) {
        int position = 0;
        // Returns the position within the current list, not the channel number; -1 when no listed
        // channel has the id.
        for (int number : getChannelNumbers()) {
            TVChannel channel = channels.get(number);
            if (channel.getId() == channelId) {
                return position;
            }
            position++;
        }
        return -1;
    }

    interface ChannelStrategy {
        void setList(List<Integer> numbers);

        List<Integer> getNumbers();
    }

    private class AllStrategy implements ChannelStrategy {
        List<Integer> numbers = new ArrayList<>();

        @Override
        public void setList(List<Integer> numbers) {
            this.numbers.clear();
            this.numbers.addAll(numbers);
        }

        @Override
        public List<Integer> getNumbers() {
            return numbers;
        }
    }

    private class FilteredStrategy implements ChannelStrategy {
        List<Integer> numbers = new ArrayList<>();

        @Override
        public void setList(List<Integer> numbers) {
            this.numbers.clear();
            this.numbers.addAll(numbers);
        }

        @Override
        public List<Integer> getNumbers() {
            return numbers;
        }
    }

    public int getChannelsSize() {
        return currentStrategy.getNumbers().size();
    }
}
