/*
 * Contract for an object that reports, through a registered listener, when a catch-up or a channel
 * needs its data loaded.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.support.annotation.NonNull;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Channel;

public interface DataLoader {
    void setOnLoadListener(OnLoadListener onLoadListener);

    void removeOnLoadListener();

    interface OnLoadListener {
        void OnLoadEvent(@NonNull CatchUp catchUp);

        @Deprecated
        void onChannelLoadEvent(Channel channel);
    }
}
