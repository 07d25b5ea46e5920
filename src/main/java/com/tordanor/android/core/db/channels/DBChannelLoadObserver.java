package com.tordanor.android.core.db.channels;

/**
 * Told when the channels were uploaded into the data base.
 */
public interface DBChannelLoadObserver {

    void onChannelUploaded();
}
