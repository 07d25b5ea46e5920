/*
 * Declares the account load and the listener that receives its result. The listener gets either
 * the loaded account, a thrown error or an unsuccessful Retrofit response, and it extends the
 * shared response listener.
 */
package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.network.OnResponseListener;

import retrofit2.Response;

interface MainAccountInteractor {

    void getAccount(AppTordanor appTordanor);

    interface OnLoadFinished extends OnResponseListener {
        void onAccountLoadFinished(UserAccount userAccount);

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
