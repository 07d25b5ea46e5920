/*
 * Sends library record requests to `RequestEngine`: filtered list loads, single record loads,
 * removals, and record creation by ids or by time range. Each kind of request uses one callback
 * object, built once per interactor and reused for every request of that kind. Each callback turns
 * the result into calls on the single `onLoadFinished` listener from the constructor. Every
 * callback also returns that same listener, cast to `OnResponseListener`, from
 * `getOnResponseListener`, so the listener must implement both interfaces.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseEntity
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.RetrofitMigrationCallback
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

open class LibraryRecordsInteractorImpl(
  private var onLoadFinished: LibraryRecordsInteractor.OnLoadFinished
) : LibraryRecordsInteractor {
  /**
   * Single-record callback: a null body produces no listener call at all, and a non-null body
   * hands its payload to `onRecordSuccessReceived`.
   */
  private val onLoadRecordCallback: RetrofitMigrationCallback<BaseResponseData<LibraryRecord>> = object : RetrofitMigrationCallback<BaseResponseData<LibraryRecord>>() {
    override fun getOnResponseListener(): OnResponseListener? = onLoadFinished as OnResponseListener

    override fun success(responseData: BaseResponseData<LibraryRecord>?, response: Response<*>?) {
      responseData?.let {
        onLoadFinished.onRecordSuccessReceived(it.payload!!)
      }
    }

    // Both branches can fire, so the listener may get `onError` and then `onUnsuccessful` for one
    // failure; when both arguments are null it is not notified.
    override fun failure(throwable: Throwable?, response: Response<*>?) {
      throwable?.let {
        onLoadFinished.onError(it)
      }
      response?.let {
        onLoadFinished.onUnsuccessful(it)
      }
    }
  }

  /**
   * callback for record save request
   */
  private val onLibraryRecordSaveCallback: RetrofitMigrationCallback<BaseResponseData<BaseEntity>> = object : RetrofitMigrationCallback<BaseResponseData<BaseEntity>>() {
    override fun getOnResponseListener(): OnResponseListener? = onLoadFinished as OnResponseListener

    // A null body is reported through `onRecordsStartFailed` with a null throwable and the raw
    // response, the same method used for real failures.
    override fun success(responseData: BaseResponseData<BaseEntity>?, response: Response<*>?) {
      if (responseData != null) {
        onLoadFinished.onRecordsStartIsSuccess(responseData.payload!!)
      } else {
        onLoadFinished.onRecordsStartFailed(null, response)
      }
    }

    // The failure path passes the throwable and response unchanged to the same listener method
    // used for a null body.
    override fun failure(throwable: Throwable?, response: Response<*>?) {
      onLoadFinished.onRecordsStartFailed(throwable, response)
    }
  }

  /**
   * callback for record remove list
   */
  private val onLibraryRemoveCallBack = object : RetrofitMigrationCallback<ResponseBody>() {
    override fun getOnResponseListener(): OnResponseListener? = onLoadFinished as OnResponseListener

    override fun success(responseData: ResponseBody?, response: Response<*>?) {
      onLoadFinished.onRemovedRecords()
    }

    // The error body is printed to stderr and closed in `finally`, even when reading it throws,
    // before the listener is told the removal failed.
    override fun failure(throwable: Throwable?, error: Response<*>?) {
      error?.errorBody()?.let {
        try {
          System.err.print(it.string())
        } catch (e: IOException) {
          e.printStackTrace()
        } finally {
          it.close()
        }
      }

      onLoadFinished.onRemoveRecordsStartFailed(throwable, error)
    }
  }

  private val loadRecordCallback = object : RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>>() {
    override fun getOnResponseListener(): OnResponseListener? = onLoadFinished as OnResponseListener

    override fun success(responseData: BaseResponseData<Content<LibraryRecord>>?, response: Response<*>?) {
      // A null body, null payload, null content or an empty list all map to `onEmptyResponse`, so
      // `onRecordsLoaded` only receives a non-empty list.
      if (responseData == null || responseData.payload == null || responseData.payload.content == null || responseData.payload.content.isEmpty()) {
        onLoadFinished.onEmptyResponse()
      } else {
        onLoadFinished.onRecordsLoaded(responseData.payload.content)
      }
    }

    override fun failure(throwable: Throwable?, response: Response<*>?) {
      throwable?.let {
        onLoadFinished.onError(it)
      }
      response?.let {
        onLoadFinished.onUnsuccessful(it)
      }
    }
  }

  /**
   * The engine is fetched from `app` on every call; the shared list callback reports the result.
   */
  override fun loadRecords(app: AppTordanor, requestBody: FilterRequest) {
    val request = RequestEngine.getInstance(app)
    request.getLibraryRecords(requestBody, loadRecordCallback)
  }

  override fun loadRecord(app: AppTordanor, recordId: Long) {
    // The `Long` id is converted with `toInt()` before being passed, and the result goes to the
    // single-record callback.
    RequestEngine.getInstance(app).getLibraryRecord(recordId.toInt(), onLoadRecordCallback)
  }

  override fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecords: List<LibraryRecord>) {
    val request = RequestEngine.getInstance(app)
    request.sendRemoveRecordsRequest(libraryRecords, onLibraryRemoveCallBack)
  }

  /**
   * This overload identifies the recording by channel, catch-up and programme ids, converting both
   * `Long` ids with `toInt()`.
   */
  override fun sendRecordCreateRequest(app: AppTordanor, channelId: Long, catchUpId: Int, programmeId: Long) {
    RequestEngine.getInstance(app).startProgrammeRecord(channelId.toInt(), catchUpId, programmeId.toInt(), onLibraryRecordSaveCallback)
  }

  /**
   * This overload identifies the recording by time range. It shares the save callback with the
   * other overload, so the listener cannot tell which one started a request.
   */
  override fun sendRecordCreateRequest(app: AppTordanor, channelId: Int, startTime: Long, endTime: Long) {
    RequestEngine.getInstance(app).startProgrammeRecord(channelId, startTime, endTime, onLibraryRecordSaveCallback)
  }
}
