/*
 * Binds the fragment to the statistics-gathering service for as long as it is started, using a
 * connection that each subclass supplies. onStart asks for the connection and binds, and onStop
 * unbinds with that same connection. A subclass that returns null gets no binding for that start.
 */
package com.tordanor.android.mobile.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.tordanor.android.core.media.StatGatherService;

/**
 * Fragment holding a player: while it is started it is bound to the statistics service through the player's connection.
 */
public abstract class PlayFragment extends Fragment {

    /**
     * True only after bindService reported success, so onStop unbinds only what was actually
     * bound.
     */
    private boolean ifBindStarted;
    @Nullable
    private ServiceConnection statisticServiceConnection;

    @Override
    public void onStart() {
        super.onStart();
        bindToStatisticService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindToStatisticService();
    }

    private void bindToStatisticService() {
        Context context = getContext();
        // A new bind is tried when the last one did not succeed or no connection is held. After
        // onStop the flag is false, so each restart fetches a connection and binds again.
        if (context != null && (!ifBindStarted || statisticServiceConnection == null)) {
            statisticServiceConnection = getStatisticServiceConnection();
            if (statisticServiceConnection != null) {
                Intent statisticServiceIntent = new Intent(context, StatGatherService.class);
                // A failed bind stores false here, so onStop skips unbindService for it.
                ifBindStarted = context.bindService(statisticServiceIntent, statisticServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void unbindToStatisticService() {
        Context context = getContext();
        if (context != null && statisticServiceConnection != null && ifBindStarted) {
            context.unbindService(statisticServiceConnection);
            ifBindStarted = false;
        }
    }

    /**
     * Called on every bind attempt; returning null skips binding for that start.
     */
    @Nullable
    protected abstract ServiceConnection getStatisticServiceConnection();
}
