/*
 * Fetches the user account through the shared request engine and reports the result to the
 * listener supplied at construction. On success the account object goes straight to the listener.
 * A failure may report a throwable, an error response or both, and each one is also written to
 * stderr.
 */
package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

class MainAccountInteractorImpl implements MainAccountInteractor {
    /**
     * Also returned from getOnResponseListener, so the callback machinery and the success and
     * failure paths all target this same listener.
     */
    private MainAccountInteractor.OnLoadFinished finishedListener;

    MainAccountInteractorImpl(MainAccountInteractor.OnLoadFinished finishedListener) {
        this.finishedListener = finishedListener;
    }

    @Override
    public void getAccount(AppTordanor appTordanor) {
        RequestEngine.getInstance(appTordanor).getAccount(userAccountCallback);
    }

    /**
     * Although declared after getAccount, this field is initialized during construction, so it is
     * already set when getAccount runs.
     */
    private final RetrofitMigrationCallback<UserAccount> userAccountCallback = new RetrofitMigrationCallback<UserAccount>() {

        @Override
        public OnResponseListener getOnResponseListener() {
            return finishedListener;
        }

        @Override
        public void success(UserAccount responseData, Response response) {
            finishedListener.onAccountLoadFinished(responseData);
        }

        @Override
        public void failure(@Nullable Throwable t, Response error) {
            if (t != null) {
                t.printStackTrace();
                finishedListener.onError(t);
            }
            if (error != null) {
                // Concatenates message and code with no separator, so a message "Not Found" with
                // code 404 prints "Not Found404".
                System.err.print(error.message() + error.code());
                finishedListener.onUnsuccessful(error);
            }
        }
    };
}
