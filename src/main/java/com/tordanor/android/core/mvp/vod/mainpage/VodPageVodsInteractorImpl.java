/*
 * Requests popular VOD, either overall or for one category id, through the shared request engine
 * and reports each outcome to the listener given at construction. A non-empty list goes to onLoad,
 * a null or empty one to onEmptyResponse, and failures go to onError and onUnsuccessful.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class VodPageVodsInteractorImpl  implements VodPageVodInteractor {

    /**
     * Shared by both load methods; getOnResponseListener exposes the same listener to the callback
     * base type, and the listener field is read only when a response arrives.
     */
    private RetrofitMigrationCallback<List<Vod>> callback = new RetrofitMigrationCallback<List<Vod>>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return vodLoadedListener;
        }

        @Override
        public void success(List<Vod> listRetrofitResultDTO, Response response) {
            if (vodLoadedListener != null) {
                if (listRetrofitResultDTO != null && !listRetrofitResultDTO.isEmpty()) {
                    vodLoadedListener.onLoad(listRetrofitResultDTO);
                } else {
                    vodLoadedListener.onEmptyResponse();
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable error, @Nullable Response errorResponse) {
            // Both a throwable and an error response may be present, and each is reported
            // separately, the throwable first.
            if (vodLoadedListener != null) {
                if (error != null) {
                    error.printStackTrace();
                    vodLoadedListener.onError(error);
                }
                // The listener is called before the error body is read; the body is then read
                // once, printed to standard error and closed in finally, so it is consumed
                // afterwards.
                if (errorResponse != null) {
                    vodLoadedListener.onUnsuccessful(errorResponse);
                    ResponseBody errorBody = errorResponse.errorBody();
                    if (errorBody != null) {
                        try {
                            System.err.print(errorBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            errorBody.close();
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives every result from both requests; it is set once by the constructor.
     */
    private OnLoadFinished vodLoadedListener;

    /**
     * Creates a VodPageVodsInteractorImpl instance.
     *
     * @param vodLoadedListener is used to handle results of loaded data.
     */
    VodPageVodsInteractorImpl(OnLoadFinished vodLoadedListener) {
        this.vodLoadedListener = vodLoadedListener;
    }

    @Override
    public void loadPopularVod(AppTordanor app) {
        // Overall popular VOD; the result arrives later through callback.
        RequestEngine.getInstance(app).getPopularVod(callback);
    }

    @Override
    public void loadPopularVod(AppTordanor app, long categoryId) {
        // Same as the overall request, but narrowed to the given category id, with the same
        // callback and listener.
        RequestEngine.getInstance(app).getPopularVod(categoryId, callback);
    }
}
