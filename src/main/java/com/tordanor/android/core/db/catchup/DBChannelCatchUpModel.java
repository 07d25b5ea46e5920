/*
 * Pairs a channel record with a catch-up helper so the two travel together; there are no checks,
 * so either field stays null until its setter is called.
 */
package com.tordanor.android.core.db.catchup;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;

/**
 * A watched catch-up programme as the data base keeps it, with its channel.
 */
public class DBChannelCatchUpModel {

    private DBChannelModel channel;
    private CatchupHelper catchupHelper;

    public DBChannelModel getChannel() {
        return channel;
    }

    public void setChannel(DBChannelModel channel) {
        this.channel = channel;
    }

    public CatchupHelper getCatchupHelper() {
        return catchupHelper;
    }

    public void setCatchupHelper(CatchupHelper catchupHelper) {
        this.catchupHelper = catchupHelper;
    }

    @Override
    public String toString() {
        // Each field is printed through its own toString, or as "null" when unset.
        return "DBChannelCatchUpModel{" + channel + ", " + catchupHelper + '}';
    }
}
