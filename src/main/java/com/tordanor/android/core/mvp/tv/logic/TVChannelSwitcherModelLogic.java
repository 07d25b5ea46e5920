/*
 * Declares the channel switcher's state: channels looked up by id and by number, the current
 * channel and category, the start channel id, and the number being typed. It also declares
 * stepping up or down through the channels. Of the lookups, only the one by number is marked
 * nullable.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

interface TVChannelSwitcherModelLogic {

    void setChannelsMap(List<TVChannel> tvChannelList);

    TVChannel getChannelByID(long id);

    @Nullable
    TVChannel getChannelByNumber(int channelNumber);

    TVChannel getCurrentChannel();

    void setCurrentChannel(TVChannel tvChannel);

    Category getCurrentCategory();

    void setCurrentCategory(@NonNull Category currentCategory);

    void setStartChannelId(long startChannelId);

    /**
     * @return true if the programmes of the current channel were updated
     */
    boolean addEpgForChannel(Map<String, List<Programme>> epgMap);

    void switchChannelUp();

    void switchChannelDown();

    String getTypedChannelNumber();

    void setTypedChannelNumber(String typedChannelNumber);
}
