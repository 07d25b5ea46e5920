package com.tordanor.android.core.db.channels;

/**
 * Tells its observers when the channels were uploaded into the data base.
 */
public interface DBChannelLoadObservable {

    void addObserver(DBChannelLoadObserver observer);

    void removeObserver(DBChannelLoadObserver observer);

    void notifyObservers();
}
