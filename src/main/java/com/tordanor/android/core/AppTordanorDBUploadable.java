package com.tordanor.android.core;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The application as the data base synchronization sees it: flags of what was uploaded into the DB and
 * a broadcast to tell the screens about it.
 */
public interface AppTordanorDBUploadable {

    boolean isChannelsUploaded();

    void setChannelUploaded(boolean channelUploaded);

    boolean isCatchUpsUploaded();

    void setCatchUpsUploaded(boolean catchUpUploaded);

    void sendBroadcast(String intentFilterAction, String intentStringBroadcastExtra, @Nullable Bundle intentAdditionalBroadcastData);

    Context getAppContext();
}
