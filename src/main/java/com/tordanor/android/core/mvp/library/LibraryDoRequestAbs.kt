/*
 * Keeps the filter body and turns each page request from the pagination engine into a library
 * records call on the shared RequestEngine, passing the listener the subclass supplies. Handling
 * of responses and errors is left to subclasses.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.RequestEngine

abstract class LibraryDoRequestAbs : LibraryDoRequest {

    var requestBody: FilterRequest? = null

    override fun setParams(requestBody: FilterRequest?) {
        this.requestBody = requestBody
    }

    override fun doRequest(appTordanor: AppTordanor, pageNum: Int, itemsOnPage: Int): BaseResponseData<Content<LibraryRecord>> {
        // With a body present, the same object is mutated, so its page always holds the latest
        // requested page; with no body, the page number goes nowhere from here.
        if (requestBody != null)
            requestBody!!.page = pageNum

        val response = RequestEngine.getInstance(appTordanor).getLibraryRecordss(requestBody, getOnResponseListener())

        return response
    }
}
