package com.tordanor.android.core.media.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

/**
 * The track selector of Exo2Player: turns a renderer (audio, video, text) off and on and forces the track chosen by the user.
 */
public class TordanorTrackSelector extends DefaultTrackSelector {

    public TordanorTrackSelector(ExoTrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        setParameters(buildUponParameters().setRendererDisabled(rendererIndex, disabled));
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray trackGroups, SelectionOverride override) {
        setParameters(buildUponParameters().setSelectionOverride(rendererIndex, trackGroups, override));
    }
}
