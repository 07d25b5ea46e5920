/*
 * Marker view for library playback that adds nothing to GlobView.
 */
package com.tordanor.android.core.mvp.library.play

import com.tordanor.android.core.GlobView

interface LibraryPlayView : GlobView {
}
