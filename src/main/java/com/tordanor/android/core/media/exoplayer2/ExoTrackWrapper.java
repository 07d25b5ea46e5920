/*
 * Wraps an ExoPlayer Format, together with its group and track indices, as the app's Track type.
 * The track type is fixed at construction from the sample MIME type, and the selected flag is
 * plain mutable state that callers set.
 */
package com.tordanor.android.core.media.exoplayer2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

public class ExoTrackWrapper implements Track {

    private Format format;
    private TrackType trackType;
    private boolean selected;
    private int groupIndex;
    private int trackIndex;

    /**
     * Package-private, so only code in this package builds wrappers; the two indices are stored as
     * given and returned by their getters.
     */
    ExoTrackWrapper(Format format, int groupIndex, int trackIndex) {
        this.format = format;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        // MimeTypes maps the MIME type to a C.TRACK_TYPE_* constant; any result other than audio,
        // video or text becomes UNSUPPORTED.
        switch (MimeTypes.getTrackType(format.sampleMimeType)) {
            case C.TRACK_TYPE_AUDIO:
                trackType = TrackType.AUDIO;
                break;
            case C.TRACK_TYPE_VIDEO:
                trackType = TrackType.VIDEO;
                break;
            case C.TRACK_TYPE_TEXT:
                trackType = TrackType.TEXT;
                break;
            default:
                trackType = TrackType.UNSUPPORTED;
                break;
        }
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    @Override
    public String getLanguage() {
        return format.language;
    }

    @Override
    public String getCaption() {
        // The caption shown for a track is the Format id, not a label field.
        return format.id;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
