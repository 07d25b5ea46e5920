/*
 * Stateless helpers that match a `LibraryRecord` against a catch-up helper or programme and test
 * times against the system clock. Record `start`, `stop` and `lastRetryTime` are in seconds and
 * are converted to milliseconds before being compared with `Date` millis. The `stopTime` arguments
 * of the last two functions are compared directly with `currentTimeMillis`, so they must already
 * be in milliseconds.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.Programme
import java.util.concurrent.TimeUnit

/**
 * True only when both are non-null and name, start, stop and channel id all match; for example, a
 * record start of 1000 s matches a `startDate` of 1,000,000 ms.
 */
fun isRecordParamsSameAsCathUpHelpersParams(libraryRecord: LibraryRecord?, catchupHelper: CatchupHelper?): Boolean {
  if (libraryRecord != null && catchupHelper != null
      && catchupHelper.name == libraryRecord.name
      && catchupHelper.startDate.time == TimeUnit.SECONDS.toMillis(libraryRecord.start)
      && catchupHelper.endDate.time == TimeUnit.SECONDS.toMillis(libraryRecord.stop)
      && catchupHelper.channelId == libraryRecord.channel.id
  ) {
    return true
  }
  return false
}

/**
 * Like the catch-up check, but it compares the programme title with the record name and does not
 * compare channels.
 */
fun isRecordParamsSameProgrammParams(libraryRecord: LibraryRecord?, programme: Programme?): Boolean {
  if (libraryRecord != null && programme != null
      && programme.title == libraryRecord.name
      && programme.start.time == TimeUnit.SECONDS.toMillis(libraryRecord.start)
      && programme.stop.time == TimeUnit.SECONDS.toMillis(libraryRecord.stop)
  ) {
    return true
  }
  return false
}

/**
 * A null `lastRetryTime` gives false. For a `lastRetryTime` of 1000 s, the result is true only
 * once the clock passes 1,000,000 + 14,400,000 = 15,400,000 ms.
 */
fun isRetryStatusNeededToShow(libraryRecord: LibraryRecord): Boolean {
  val lastRetryTime = libraryRecord.lastRetryTime

  if (lastRetryTime != null) {
    if (System.currentTimeMillis() > TimeUnit.SECONDS.toMillis(lastRetryTime.toLong()) + TimeUnit.HOURS.toMillis(4)) {
      return true
    }
  }

  return false
}

/**
 * control if currentTime more then stop time Programm
 */
fun isCurrentTimeMoreThanProgrammTimeEnd(stopTime: Long): Boolean {
  return System.currentTimeMillis() > stopTime
}

/**
 * control if currentTime more then stop time Programm on 30 min
 */
fun isCurrentTimeMoreThanProgrammTimeEndOn30(stopTime: Long): Boolean {
  // For a `stopTime` of 0, this becomes true only after 1,800,000 ms.
  return System.currentTimeMillis() > stopTime + TimeUnit.MINUTES.toMillis(30)
}
