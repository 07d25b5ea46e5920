/*
 * Lists the statuses a library row can show, each with its icon resource. NORMAL has none, so the
 * row shows its add view instead.
 */
package com.tordanor.android.mobile.ui.library

import com.tordanor.android.mobile.R

enum class RecordStates(val drawable: Int?) {
    COMPLETE(R.drawable.mob_library_program_status_ready),
    LOADING(R.drawable.mob_library_program_status_pending),
    RETRY(R.drawable.mob_library_record_status_retry),
    FAILED(R.drawable.mob_library_record_status_error),
    SCHEDULED(R.drawable.mob_library_record_status_scheduled),
    NORMAL(null)
}
