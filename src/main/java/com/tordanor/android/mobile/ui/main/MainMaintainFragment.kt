/*
 * A retained fragment that holds one CommonRecordsRefreshableInteractorImpl, so the instance
 * outlives activity recreation. The instance is created lazily by onAttach or by the getter,
 * whichever runs first, and is reused after that.
 */
package com.tordanor.android.mobile.ui.main

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl

class MainMaintainFragment : Fragment() {

  private var commonRecordsRefreshableInteractorImpl: CommonRecordsRefreshableInteractorImpl? = null

  /**
   * Returns the held instance. If none exists yet, it creates one from the given application.
   */
  fun getCommonRecordsRefreshableInteractor(appTordanor: AppTordanor): CommonRecordsRefreshableInteractorImpl {
    if (commonRecordsRefreshableInteractorImpl == null) {
      commonRecordsRefreshableInteractorImpl = CommonRecordsRefreshableInteractorImpl(appTordanor)
    }
    return commonRecordsRefreshableInteractorImpl as CommonRecordsRefreshableInteractorImpl
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (commonRecordsRefreshableInteractorImpl == null) {
      commonRecordsRefreshableInteractorImpl = CommonRecordsRefreshableInteractorImpl(context.applicationContext as AppTordanor)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this object, and therefore the interactor, across configuration changes.
    retainInstance = true
  }
}
