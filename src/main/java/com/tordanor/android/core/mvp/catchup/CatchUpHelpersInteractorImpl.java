/*
 * Turns the programme list of one catch-up on a channel into CatchupHelper items and, when the DVR
 * feature is on, attaches matching library records before giving the list to the OnLoadFinished
 * listener. In the callback form of getCatchUpsHelpersV3, a programme request either forms the
 * list at once or hands the response to the inner CatchUpLibraryRecordsInteractorImpl. That record
 * request answers through OnRecordsLoadFinishedForCatchUpImpl, which calls formCatchUpHelpersList.
 * The field currentCatchUpId is written on each V3 request and read by the record callbacks, so
 * only the latest catch-up reaches the listener. The overload that returns a list makes the same
 * requests inline.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.CatchUpProgramme;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity;
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity;
import com.tordanor.android.core.data.recordsfilters.FilterRequest;
import com.tordanor.android.core.mvp.library.LibraryRecordsInteractor;
import com.tordanor.android.core.mvp.library.LibraryRecordsInteractorImpl;
import com.tordanor.android.core.network.LibraryFilterReqKt;
import com.tordanor.android.core.network.LibraryRequestOperator;
import com.tordanor.android.core.network.LibraryRequestSortOrder;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

/**
 * Record start and record load requests are handed to the inner interactor, and their results come
 * back through the same inner listener.
 */
public class CatchUpHelpersInteractorImpl implements CatchUpHelpersInteractor {
    /**
     * The record time filters reach back CATCHUPS_DAY_COUNT + 1 days: 8 days is 691,200,000 ms
     * before now, then converted to seconds.
     */
    public static final int CATCHUPS_DAY_COUNT = 7;

    /**
     * Receives every result of this class and is also returned as the OnResponseListener of each
     * request callback.
     */
    private CatchUpHelpersInteractor.OnLoadFinished finishedListener;
    /**
     * Both constructors assign this, so the null checks below only matter if it is cleared
     * elsewhere.
     */
    @Nullable
    private CatchUpLibraryRecordsInteractorImpl libraryRecordsInteractor;
    //variable to remember the id of the current catch-up to make sure that the last request call is executed
    private int currentCatchUpId;
    /**
     * Read only by the callback form of getCatchUpsHelpersV3; the blocking overload uses its own
     * parameter of the same name instead.
     */
    private boolean withDVRFeature;

    /**
     * The inner listener is built first because the inner interactor needs it to report record
     * results back into this object.
     */
    public CatchUpHelpersInteractorImpl(CatchUpHelpersInteractor.OnLoadFinished finishedListener, boolean withDVRFeature) {
        this.finishedListener = finishedListener;
        this.withDVRFeature = withDVRFeature;
        OnRecordsLoadFinishedForCatchUpImpl onRecordsLoadFinishedForCatchUp = new OnRecordsLoadFinishedForCatchUpImpl();
        libraryRecordsInteractor = new CatchUpLibraryRecordsInteractorImpl(onRecordsLoadFinishedForCatchUp);
    }

    /**
     * Leaves withDVRFeature false, so the callback V3 path builds helpers without looking up
     * records.
     */
    public CatchUpHelpersInteractorImpl(CatchUpHelpersInteractor.OnLoadFinished finishedListener) {
        this.finishedListener = finishedListener;
        OnRecordsLoadFinishedForCatchUpImpl onRecordsLoadFinishedForCatchUp = new OnRecordsLoadFinishedForCatchUpImpl();
        libraryRecordsInteractor = new CatchUpLibraryRecordsInteractorImpl(onRecordsLoadFinishedForCatchUp);
    }

    /**
     * Callback for the older helpers request, which returns ready-made CatchupHelper objects. An
     * empty or null result reports the channel id parsed from the X-Request-ID header, because
     * there is no element to read it from.
     */
    @Deprecated
    private final RetrofitMigrationCallback<List<CatchupHelper>> catchUpCallBack = new RetrofitMigrationCallback<List<CatchupHelper>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return finishedListener;
        }

        @Override
        public void success(List<CatchupHelper> result, Response response) {
            if (result == null || result.isEmpty()) {
                Log.d("CatchUpHelperInteractor", "success channelId= " + UtilsCore.getChannelIdFromXRequestIdHeader(response)
                        + "\n" + "response.headers().get(\"X-Request-ID\")" + response.headers().get("X-Request-ID"));
                finishedListener.onEmptyResponse(UtilsCore.getChannelIdFromXRequestIdHeader(response));
                return;
            }
            // The first helper's channel id stands for the whole list.
            long channelId = result.get(0).getChannelId();
            finishedListener.onChannelsLoadFinished(result, channelId);
        }

        @Override
        public void failure(@Nullable Throwable error, Response response) {
            // Error and response are checked separately, so when both are present the listener
            // gets onError and then onUnsuccessful.
            if (error != null) {
                finishedListener.onError(error);
            }
            if (response != null) {
                finishedListener.onUnsuccessful(response);
            }
        }
    };

    @Deprecated
    @Override
    public void getCatchUpsHelpers(AppTordanor appTordanor, long channelId) {
        // The request id header is built from channelId so that the empty-result branch of
        // catchUpCallBack can read the channel back out of the response.
        RequestEngine.getInstance(appTordanor).getCatchUpsHelpers(channelId, catchUpCallBack, UtilsCore.getXRequestIdHeader(channelId));
    }

    /**
     * Builds one helper per programme and, when records are given, links each record to the helper
     * with the same name and start second. For example, a programme "News" starting at second 3600
     * is stored under "NewsKEY_DIVIDER3600", and a record of that channel named "News" with
     * getStart() 3600 is attached to it. The finished list goes to
     * onCatchUpsHelpersLoadFinishedOfCatchUps instead of being returned.
     */
    private void formCatchUpHelpersList(BaseResponseData<List<CatchUpProgramme>> result,
                                        int channelId,
                                        int catchUpId,
                                        @Nullable List<? extends LibraryRecord> recordsForThisChannel) {
        // The payload is not null-checked here; the V3 success callback returns early when it is
        // null or empty before any path leads here.
        List<CatchUpProgramme> catchUpsList = result.getPayload();
        List<CatchupHelper> newCatchUpHelperList = new ArrayList<>(catchUpsList.size());
        HashMap<String, CatchupHelper> catchUpHelperMap = null;
        String KEY_DIVIDER = "KEY_DIVIDER";

        if (recordsForThisChannel != null) {
            catchUpHelperMap = new HashMap<>();
        }

        for (CatchUpProgramme catchUp : catchUpsList) {
            CatchupHelper catchupHelper = new CatchupHelper();
            // The server gives start and end in seconds; Date needs milliseconds, so 3600 becomes
            // 3,600,000.
            catchupHelper.setEndDate(new Date(TimeUnit.SECONDS.toMillis(catchUp.getEndSec())));
            catchupHelper.setStartDate(new Date(TimeUnit.SECONDS.toMillis(catchUp.getStartSec())));
            catchupHelper.setName(catchUp.getName());
            // Channel and catch-up ids come from the request arguments, not from the programme.
            catchupHelper.setChannelId(channelId);
            catchupHelper.setCatchUpId(catchUpId);
            catchupHelper.setId(catchUp.getId());

            newCatchUpHelperList.add(catchupHelper);

            if (catchUpHelperMap != null) {
                // Programmes with the same name and start share a key, and the later one replaces
                // the earlier, so only the last of them can receive a record.
                catchUpHelperMap.put(catchupHelper.getName() + KEY_DIVIDER + catchUp.getStartSec(), catchupHelper);
            }

        }

        // With a null record list no map exists, and helpers are reported without records.
        if (catchUpHelperMap != null && !catchUpHelperMap.isEmpty()) {
            CatchupHelper foundedCatchupHelper;
            for (LibraryRecord record : recordsForThisChannel) {
                // Records of other channels are skipped; if several records match one key, the
                // last one in the list stays attached.
                if (record.getChannel().getId() == channelId) {
                    foundedCatchupHelper = catchUpHelperMap.get(record.getName() + KEY_DIVIDER + record.getStart());
                    if (foundedCatchupHelper != null) {
                        foundedCatchupHelper.setLibraryRecord(record);
                    }

                }
            }
        }
        // Reached whether or not any record matched.
        finishedListener.onCatchUpsHelpersLoadFinishedOfCatchUps(newCatchUpHelperList, catchUpId);
    }

    /**
     * Requests the library records of this channel from the last 8 days, greater than or equal to
     * the time bound. The programme response is passed along so the record callback can build the
     * helpers from it.
     */
    private void getRecordForThisCatchUp(AppTordanor appTordanor, int channelId, int catchUpId,
                                         BaseResponseData<List<CatchUpProgramme>> responseData) {
        if (libraryRecordsInteractor != null) {
            ArrayList<Integer> channelIdList = new ArrayList<Integer>() {
                {
                    add(channelId);
                }
            };
            // Current time minus 8 days in milliseconds, converted to seconds for the filter.
            BaseTimeFilterEntity timeFilterEntity = new BaseTimeFilterEntity(
                    TimeUnit.MILLISECONDS.toSeconds(DateFormatUtils.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(CATCHUPS_DAY_COUNT + 1)),
                    LibraryRequestOperator.GTE.getParamValue());
            BaseFilterEntity baseFilterEntity = new BaseFilterEntity(channelIdList,
                    null, timeFilterEntity,
                    null, null, null, null, null);

            FilterRequest filerRequestBody = new FilterRequest(0,
                    100,
                    LibraryFilterReqKt.createSortParamForLibraryFilterRequest(null, null),
                    baseFilterEntity);
            // Nothing is reported from here; the result arrives through the inner callback.
            libraryRecordsInteractor.loadRecordsForCatchUp(appTordanor, filerRequestBody, responseData, channelId, catchUpId);
        }
    }

    /**
     * Stores catchUpId before the request so that record callbacks for any earlier catch-up are
     * dropped once they arrive. Only those record callbacks compare the ids; this programme
     * callback does not.
     */
    @Override
    public void getCatchUpsHelpersV3(final AppTordanor appTordanor, final int channelId, int catchUpId) {
        currentCatchUpId = catchUpId;
        RequestEngine.getInstance(appTordanor).getCatchUpsPrograms(channelId,
                catchUpId, new RetrofitMigrationCallback<BaseResponseData<List<CatchUpProgramme>>>() {
                    @Override
                    @Nullable
                    public OnResponseListener getOnResponseListener() {
                        return finishedListener;
                    }

                    @Override
                    public void success(BaseResponseData<List<CatchUpProgramme>> result, Response response) {
                        // A null result, null payload or empty payload all report
                        // onEmptyResponseV3 with the requested catch-up id.
                        if (result == null || result.getPayload() == null || result.getPayload().isEmpty()) {
                            Log.d("CatchUpHelperInteractor",
                                    "success channelId= " + UtilsCore.getChannelIdFromXRequestIdHeader(response)
                                            + "\n" + "response.headers().get(\"X-Request-ID\")" + response.headers().get("X-Request-ID"));
                            finishedListener.onEmptyResponseV3(catchUpId);
                            return;
                        }

                        // With DVR on, the list is formed only after the record request finishes,
                        // in success or failure.
                        if (withDVRFeature) {
                            getRecordForThisCatchUp(appTordanor, channelId, catchUpId, result);
                        } else {
                            formCatchUpHelpersList(result, channelId, catchUpId, null);
                        }
                    }

                    @Override
                    public void failure(@Nullable Throwable error, @Nullable Response response) {
                        // Each failure is reported straight to the listener; there is no fallback
                        // list here.
                        if (error != null) {
                            finishedListener.onError(error);
                        }
                        if (response != null) {
                            finishedListener.onUnsuccessful(response);
                        }
                    }
                });
    }

    /**
     * Blocking counterpart of the method above: it returns the helpers instead of calling the
     * listener. Errors of the programme request are thrown to the caller. A failed record lookup
     * is only printed, and the helpers are then returned without records.
     */
    @Override
    public ArrayList<CatchupHelper> getCatchUpsHelpersV3(AppTordanor appTordanor, int channelId, int catchUpId, boolean withDVRFeature,
                                                          long beginPeriodTime)
            throws TordanorServerException, IOException {

        // Also moves currentCatchUpId, so pending callback record results for another catch-up are
        // dropped.
        currentCatchUpId = catchUpId;
        ArrayList<CatchupHelper> finalList = new ArrayList<>();
        BaseResponseData<List<CatchUpProgramme>> result = RequestEngine.getInstance(appTordanor).getCatchUpsPrograms(channelId, catchUpId,
                finishedListener);

        // No programmes gives an empty list rather than null.
        if (result == null || result.getPayload() == null || result.getPayload().isEmpty()) {
            return finalList;
        } else {
            List<? extends LibraryRecord> recordList = null;
            if (withDVRFeature) {

                try {
                    ArrayList<Integer> channelIdList = new ArrayList<Integer>() {
                        {
                            add(channelId);
                        }
                    };
                    // beginPeriodTime is passed through unchanged as the GTE time bound. It goes
                    // into the second BaseFilterEntity slot, while the callback path uses the
                    // third.
                    BaseTimeFilterEntity timeFilterEntity = new BaseTimeFilterEntity(beginPeriodTime,
                            LibraryRequestOperator.GTE.getParamValue());
                    BaseFilterEntity baseFilterEntity = new BaseFilterEntity(channelIdList,
                            timeFilterEntity, null,
                            null, null, null, null, null);

                    FilterRequest filerRequestBody = new FilterRequest(0,
                            500,
                            LibraryFilterReqKt.createSortParamForLibraryFilterRequest(null, null),
                            baseFilterEntity);

                    // If the response has no payload, recordList stays null and helpers are formed
                    // without records.
                    BaseResponseData<Content<LibraryRecord>> baseResponseData = RequestEngine.getInstance(appTordanor).getLibraryRecords(filerRequestBody,
                            finishedListener);

                    Content<LibraryRecord> content = baseResponseData.getPayload();
                    if (content != null) {
                        recordList = content.getContent();
                    }

                } catch (IOException e) {
                    // Catching both exceptions keeps programme helpers available when only the
                    // record lookup fails.
                    e.printStackTrace();
                } catch (TordanorServerException e) {
                    e.printStackTrace();
                }
            }

            // The result is copied into finalList, so the caller gets an ArrayList as the
            // signature promises.
            finalList.addAll(formCatchUpHelpersListV1(result, channelId, catchUpId, recordList));
        }

        return finalList;
    }

    /**
     * Same matching as formCatchUpHelpersList, using the same key format, but returns the list
     * instead of notifying the listener. A change to one usually needs the same change in the
     * other.
     */
    private List<CatchupHelper> formCatchUpHelpersListV1(BaseResponseData<List<CatchUpProgramme>> result,
                                                         int channelId,
                                                         int catchUpId,
                                                         @Nullable List<? extends LibraryRecord> recordsForThisChannel) {
        List<CatchUpProgramme> catchUpsList = result.getPayload();
        List<CatchupHelper> newCatchUpHelperList = new ArrayList<>(catchUpsList.size());
        HashMap<String, CatchupHelper> catchUpHelperMap = null;
        String KEY_DIVIDER = "KEY_DIVIDER";

        if (recordsForThisChannel != null) {
            catchUpHelperMap = new HashMap<>();
        }

        for (CatchUpProgramme catchUp : catchUpsList) {
            CatchupHelper catchupHelper = new CatchupHelper();
            catchupHelper.setEndDate(new Date(TimeUnit.SECONDS.toMillis(catchUp.getEndSec())));
            catchupHelper.setStartDate(new Date(TimeUnit.SECONDS.toMillis(catchUp.getStartSec())));
            catchupHelper.setName(catchUp.getName());
            catchupHelper.setChannelId(channelId);
            catchupHelper.setCatchUpId(catchUpId);
            catchupHelper.setId(catchUp.getId());

            newCatchUpHelperList.add(catchupHelper);

            if (catchUpHelperMap != null) {
                catchUpHelperMap.put(catchupHelper.getName() + KEY_DIVIDER + catchUp.getStartSec(), catchupHelper);
            }

        }

        if (catchUpHelperMap != null && !catchUpHelperMap.isEmpty()) {
            CatchupHelper foundedCatchupHelper = null;
            for (LibraryRecord record : recordsForThisChannel) {
                if (record.getChannel().getId() == channelId) {
                    foundedCatchupHelper = catchUpHelperMap.get(record.getName() + KEY_DIVIDER + record.getStart());
                    if (foundedCatchupHelper != null) {
                        foundedCatchupHelper.setLibraryRecord(record);
                    }

                }
            }
        }

        return newCatchUpHelperList;
    }

    /**
     * The helper's channel id, catch-up id and programme id identify what to record. Success comes
     * back as onRecordsStartIsSuccess and failure as onRecordsStartFailed in the inner listener.
     */
    @Override
    public void sendRequestForStartRecord(AppTordanor tordanor, CatchupHelper catchupHelper) {
        if (libraryRecordsInteractor != null) {
            libraryRecordsInteractor.sendRecordCreateRequest(tordanor, catchupHelper.getChannelId(), catchupHelper.getCatchUpId(), catchupHelper.getId());
        }
    }

    /**
     * The loaded record is passed on as onSuccessAddRecord through onRecordSuccessReceived.
     */
    @Override
    public void loadAddedRecord(AppTordanor appTordanor, int recordsId) {
        if (libraryRecordsInteractor != null) {
            libraryRecordsInteractor.loadRecord(appTordanor, recordsId);
        }
    }

    /**
     * Fetches the channel's records from the last 8 days with descending sort and passes them to
     * onRecordsLoadFinished. The parameter currentCatchUpId shadows the field, so no stale-request
     * check is made here. Failures and a null payload reach no listener at all.
     */
    @Override
    public void loadRecordsForChannel(AppTordanor appTordanor, final int channelId, final int currentCatchUpId) {
        // A local class so the callback can use channelId and the currentCatchUpId parameter.
        class OnRecordsForThisDayListener
                extends RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>> {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                return finishedListener;
            }

            @Override
            public void success(BaseResponseData<Content<LibraryRecord>> response, Response callbackResponse) {
                Content<LibraryRecord> recordsPayload = response.getPayload();
                // With a null payload nothing is reported and the caller gets no answer.
                if (recordsPayload == null) {
                    return;
                }
                finishedListener.onRecordsLoadFinished(recordsPayload.getContent(), channelId, currentCatchUpId);
            }

            @Override
            public void failure(@Nullable Throwable error, @Nullable Response callbackResponse) {
            }
        }

        ArrayList<Integer> channels = new ArrayList<Integer>() {
            {
                add(channelId);
            }
        };

        BaseTimeFilterEntity timeFilterEntity = new BaseTimeFilterEntity(
                TimeUnit.MILLISECONDS.toSeconds(DateFormatUtils.getCurrentTimeMillis() - TimeUnit.DAYS.toMillis(CATCHUPS_DAY_COUNT + 1)),
                LibraryRequestOperator.GTE.getParamValue());
        BaseFilterEntity filterConfig = new BaseFilterEntity(channels, null, timeFilterEntity, null,
                null, null, null, null);
        FilterRequest request = new FilterRequest(0, 100,
                LibraryFilterReqKt.createSortParamForLibraryFilterRequest(null, LibraryRequestSortOrder.DESC),
                filterConfig);

        RequestEngine.getInstance(appTordanor).getLibraryRecords(request, new OnRecordsForThisDayListener());
    }

    /**
     * Extends the library records interactor with a request that carries the catch-up programme
     * response. The record result can then be merged with it.
     */
    class CatchUpLibraryRecordsInteractorImpl extends LibraryRecordsInteractorImpl {
        private final OnRecordsLoadFinishedForCatchUpImpl onRecordsLoadFinishedForCatchUp;

        /**
         * The same listener object is given to the base class and kept here. Base class record
         * start and load results and the catch-up overloads therefore land in one place.
         */
        CatchUpLibraryRecordsInteractorImpl(OnRecordsLoadFinishedForCatchUpImpl onLoadFinished) {
            super(onLoadFinished);
            this.onRecordsLoadFinishedForCatchUp = onLoadFinished;
        }

        /**
         * channelId and catchUpId are captured so the callback can tell whether this request is
         * still the current one.
         */
        void loadRecordsForCatchUp(final @NotNull AppTordanor context, final FilterRequest requestBody,
                                   final BaseResponseData<List<CatchUpProgramme>> catchUpResponseData,
                                   final int channelId, final int catchUpId) {
            RequestEngine.getInstance(context).getLibraryRecords(requestBody,
                    new RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>>() {
                        @Override
                        @Nullable
                        public OnResponseListener getOnResponseListener() {
                            return finishedListener;
                        }

                        @Override
                        public void success(BaseResponseData<Content<LibraryRecord>> response, Response callbackResponse) {
                            // Drops results of an outdated request: after asking for catch-up 5
                            // and then 6, records for 5 arriving later see currentCatchUpId 6 and
                            // are ignored.
                            if (catchUpId != currentCatchUpId) {
                                return;
                            }

                            Content<LibraryRecord> recordsPayload = response.getPayload();
                            if (recordsPayload == null) {
                                // With no record payload the programmes are still shown, just
                                // without records.
                                onRecordsLoadFinishedForCatchUp.onEmptyResponse(catchUpResponseData, channelId, catchUpId);
                                return;
                            }

                            List<LibraryRecord> activeRecords = recordsPayload.getContent();
                            // An empty record list takes the same fallback as a missing payload.
                            if (activeRecords == null || activeRecords.isEmpty()) {
                                onRecordsLoadFinishedForCatchUp.onEmptyResponse(catchUpResponseData, channelId, catchUpId);
                                return;
                            }

                            // Both branches pass the content of the returned page, so no further
                            // pages are requested when there are more.
                            if (recordsPayload.getTotalPages() == 1) {
                                List<LibraryRecord> records = recordsPayload.getContent();
                                onRecordsLoadFinishedForCatchUp.onRecordsLoaded(catchUpResponseData, channelId, catchUpId, records);
                            } else {
                                onRecordsLoadFinishedForCatchUp.onRecordsLoaded(catchUpResponseData, channelId, catchUpId,
                                        recordsPayload.getContent());
                            }

                        }

                        @Override
                        public void failure(@Nullable Throwable error, @Nullable Response callbackResponse) {
                            // Same stale check as in success, so a late failure cannot override
                            // the current catch-up.
                            if (catchUpId != currentCatchUpId) {
                                return;
                            }

                            // When both error and response are present, the list is formed and
                            // reported twice.
                            if (error != null) {
                                onRecordsLoadFinishedForCatchUp.onError(catchUpResponseData, channelId, catchUpId, error);
                            }
                            if (callbackResponse != null) {
                                onRecordsLoadFinishedForCatchUp.onUnsuccessful(catchUpResponseData, channelId, catchUpId, callbackResponse);
                            }
                        }
                    });
        }

    }

    /**
     * Listener for the inner interactor. Its catch-up overloads check the catch-up id and then
     * form the helper list, with records or without. The generic record and error callbacks do
     * nothing. Record start and record load results are forwarded to finishedListener.
     */
    private class OnRecordsLoadFinishedForCatchUpImpl implements LibraryRecordsInteractor.OnLoadFinished {

        /**
         * Falls back to helpers without records; the id check repeats the one in the request
         * callback.
         */
        public void onEmptyResponse(BaseResponseData<List<CatchUpProgramme>> result, int channelId, int catchUpId) {
            if (catchUpId != currentCatchUpId) {
                return;
            }

            formCatchUpHelpersList(result, channelId, catchUpId, null);
        }

        /**
         * Left empty: the catch-up path reports errors through the overload that carries the
         * programme response.
         */
        @Override
        public void onError(@Nullable Throwable error) {

        }

        @Override
        public void onUnsuccessful(@NotNull Response<?> callbackResponse) {

        }

        /**
         * A record lookup error still produces the programme list, without records.
         */
        public void onError(BaseResponseData<List<CatchUpProgramme>> result, int channelId, int catchUpId, @Nullable Throwable error) {
            if (catchUpId != currentCatchUpId) {
                return;
            }

            formCatchUpHelpersList(result, channelId, catchUpId, null);
        }

        /**
         * An unsuccessful record response is handled like an error: programmes are reported
         * without records.
         */
        public void onUnsuccessful(BaseResponseData<List<CatchUpProgramme>> result, int channelId, int catchUpId, @NotNull Response<?> callbackResponse) {
            if (catchUpId != currentCatchUpId) {
                return;
            }

            formCatchUpHelpersList(result, channelId, catchUpId, null);
        }

        /**
         * The only path that forms the list with records attached.
         */
        public void onRecordsLoaded(BaseResponseData<List<CatchUpProgramme>> result, int channelId, int catchUpId,
                                    @Nullable List<? extends LibraryRecord> records) {
            if (catchUpId != currentCatchUpId) {
                return;
            }

            formCatchUpHelpersList(result, channelId, catchUpId, records);
        }

        /**
         * Left empty because catch-up records arrive through the overload above.
         */
        @Override
        public void onRecordsLoaded(@NotNull List<? extends LibraryRecord> records) {

        }

        @Override
        public void onRemovedRecords() {
            Log.d("onRecords", "onRemovedRecords ");
        }

        @Override
        public void onRemoveRecordsStartFailed(@Nullable Throwable error, @Nullable Response<?> response) {
            Log.d("onRecords", "onRemoveRecordsStartFailed ");
        }

        /**
         * Passes the created record entity on so the screen can react to the started recording.
         */
        @Override
        public void onRecordsStartIsSuccess(@NotNull BaseEntity result) {
            Log.d("onRecords", "onRecordsStartIsSuccess " + result.getId());
            finishedListener.onSuccessStartAddRecord(result);
        }

        @Override
        public void onRecordsStartFailed(@Nullable Throwable error, @Nullable Response<?> response) {
            Log.d("onRecords", "onRecordsStartFailed");
            finishedListener.onFailAddRecord();
        }


        @Override
        public void onAnnouncement() {
            // The only forwarding call here that checks finishedListener for null first.
            if (finishedListener != null) {
                finishedListener.onAnnouncement();
            }
        }

        /**
         * Final step after loadAddedRecord: the fetched record goes to the screen listener.
         */
        @Override
        public void onRecordSuccessReceived(@NotNull LibraryRecord result) {
            finishedListener.onSuccessAddRecord(result);
        }
    }
}
