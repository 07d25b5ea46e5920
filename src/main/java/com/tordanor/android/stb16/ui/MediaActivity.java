/*
 * Binds the subclass's statistics ServiceConnection to StatGatherService in onStart and unbinds it
 * in onStop, so the bind lasts only while the screen is started. It also records the latest
 * lifecycle callback that has run. isBindingAvailable uses this to tell whether the screen is
 * between onStart and onStop. bindToStatisticService is protected and may be called again; it
 * binds only when no bind has started or no connection is held.
 */
package com.tordanor.android.stb16.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.tordanor.android.core.media.StatGatherService;

/**
 * Base of the screens that play video: binds the player's statistics connection to {@link StatGatherService}
 * while the screen is started.
 */
public abstract class MediaActivity extends BaseActivity {

    /**
     * True only after bindService reported success and before the matching unbind.
     */
    private boolean ifBindStarted;
    private ServiceConnection statisticServiceConnection;

    protected enum LifeCycleMethodName {
        Constructor,
        onCreate,
        onStart,
        onResume,
        onPause,
        onStop,
        onDestroy
    }

    /**
     * Each callback sets this after calling super, so it names the last callback that has
     * completed.
     */
    private LifeCycleMethodName latestCalledMethod = LifeCycleMethodName.Constructor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latestCalledMethod = LifeCycleMethodName.onCreate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bind runs before the value becomes onStart, so isBindingAvailable is still false
        // during it.
        bindToStatisticService();
        latestCalledMethod = LifeCycleMethodName.onStart;
    }

    @Override
    protected void onResume() {
        super.onResume();
        latestCalledMethod = LifeCycleMethodName.onResume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        latestCalledMethod = LifeCycleMethodName.onPause;
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindToStatisticService();
        latestCalledMethod = LifeCycleMethodName.onStop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        latestCalledMethod = LifeCycleMethodName.onDestroy;
    }

    protected void bindToStatisticService() {
        // Skips the bind when one has started with a held connection, so a second call does not
        // bind twice. Otherwise a fresh connection is fetched.
        if (!ifBindStarted || statisticServiceConnection == null) {
            statisticServiceConnection = getStatisticServiceConnection();
            if (statisticServiceConnection != null) {
                Intent statisticServiceIntent = new Intent(this, StatGatherService.class);
                // bindService returns false when the service can't be bound. The flag then stays
                // false and onStop does not unbind.
                ifBindStarted = bindService(statisticServiceIntent, statisticServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * @return the connection of the screen's player to the statistics service, null when there is no player
     */
    protected abstract ServiceConnection getStatisticServiceConnection();

    private void unbindToStatisticService() {
        // Android's unbindService throws for a connection that is not bound, hence the flag check.
        if (statisticServiceConnection != null && ifBindStarted) {
            unbindService(statisticServiceConnection);
            ifBindStarted = false;
        }
    }

    protected boolean isBinded() {
        return ifBindStarted;
    }

    protected boolean isBindingAvailable() {
        // Only onStart, onResume and onPause fall between onStart and onStop. The constructor
        // state, onCreate, onStop and onDestroy give false.
        switch (latestCalledMethod) {
            case onStart:
            case onResume:
            case onPause:
                return true;

            default:
                return false;
        }
    }
}
