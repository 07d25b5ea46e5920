/*
 * Holds the guide state for one TV channel in the info panel. It keeps the full programme list, up
 * to three programmes shown from the current one onward, any catch-up entries and a selection
 * index. setChannel or setProgrammes fill the programme list. formProgrammeTypesList then picks
 * the current, next and second programmes for a given time and can reset the selection. Catch-ups
 * and shown programmes share one index space, catch-ups first, which getProgrammeType and
 * getSelectedProgramme read.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.model;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TVChannelInfoData {
    /**
     * Holds the current programme plus up to two that follow it in programmeList. After
     * formProgrammeTypesList it has at least one entry, because a placeholder is added when
     * nothing airs at the given time.
     */
    private List<Programme> programmeForShow = Collections.synchronizedList(new ArrayList<Programme>());
    private List<CatchupHelper> catchupHelperList = Collections.synchronizedList(new ArrayList<CatchupHelper>());
    private List<Programme> programmeList = Collections.synchronizedList(new ArrayList<Programme>());
    private HashMap<TrackType, List<Track>> tracksMap = new HashMap<>();
    private Programme programmeNow;
    private Programme programmeNext;
    private Programme programmeSecond;
    private String speedText;
    private TVChannel channel;

    /**
     * Index into the combined space: 0 to the catch-up count minus 1 are catch-ups, and higher
     * values map into programmeForShow. It stays -1 after setChannel when the channel has no
     * children.
     */
    private int selectedProgrammeIndex;
    /**
     * True when programmeList holds generated placeholders rather than a list passed to
     * setProgrammes.
     */
    private boolean fakeList;

    @Nullable
    public TVChannel getChannel() {
        return channel;
    }

    /**
     * All derived state is reset first, so a channel without children leaves empty lists, null
     * programmes and index -1. Otherwise the children become the guide, evaluated at the current
     * time.
     */
    public void setChannel(@Nullable TVChannel channel) {
        this.channel = channel;
        programmeNext = null;
        programmeNow = null;
        programmeSecond = null;
        programmeForShow.clear();
        programmeList.clear();
        catchupHelperList.clear();
        selectedProgrammeIndex = -1;

        if (channel == null || channel.getAllChildrenList() == null || channel.getAllChildrenList().isEmpty())
            return;

        setProgrammes(channel.getAllChildrenList(), System.currentTimeMillis());
    }

    /**
     * Each placeholder runs from roundToNextHourAsDate(currentTime, plusHour) to the same call
     * with plusHour + 1. So plusHour 0, 1 and 2 give three back-to-back slots.
     */
    private Programme createFakeProgramme(int plusHour, String title, long currentTime) {
        Programme fakeProgramme = new Programme();
        fakeProgramme.setStart(DateFormatUtils.roundToNextHourAsDate(currentTime, plusHour));
        fakeProgramme.setStop(DateFormatUtils.roundToNextHourAsDate(currentTime, plusHour + 1));
        fakeProgramme.setTitle(title);
        return fakeProgramme;
    }

    private void addFakeProgrammes(long currentTime) {
        Programme currProgramme = createFakeProgramme(0, "Current Programme", currentTime);
        programmeList.add(0, currProgramme);
        Programme nextProgramme = createFakeProgramme(1, "Next Programme", currentTime);
        programmeList.add(1, nextProgramme);
        Programme nextProgramme2 = createFakeProgramme(2, "Next Programme", currentTime);
        programmeList.add(2, nextProgramme2);
    }

    /**
     * Stores the caller's map itself, so later changes by the caller show through getTracksMap.
     */
    void setTracks(HashMap<TrackType, List<Track>> tracksMap) {
        this.tracksMap = tracksMap;
    }

    public HashMap<TrackType, List<Track>> getTracksMap() {
        return tracksMap;
    }

    /**
     * A null or empty list is replaced by three placeholders and fakeList is set. In both cases
     * the shown programmes and the default selection are rebuilt for currentTime.
     */
    void setProgrammes(@Nullable List<Programme> newProgrammeList, long currentTime) {
        programmeList.clear();
        Log.d("Offset", "setProgrammes " + (newProgrammeList != null ? newProgrammeList.size() : "null"));
        if (newProgrammeList == null || newProgrammeList.isEmpty()) {
            fakeList = true;
            addFakeProgrammes(currentTime);
        } else {
            fakeList = false;
            programmeList.addAll(newProgrammeList);
        }
        formProgrammeTypesList(true, currentTime);
    }

    public void setCatchUps(@Nullable List<? extends CatchupHelper> newCatchupHelperList) {
        catchupHelperList.clear();
        if (newCatchupHelperList != null && !newCatchupHelperList.isEmpty())
            this.catchupHelperList.addAll(newCatchupHelperList);
        if (selectedProgrammeIndex == 0) {
            selectedProgrammeIndex = catchupHelperList.size() - 1;
        }
        // This runs last, so the selection ends on the first shown programme, at an index equal to
        // the catch-up count. With nothing shown it ends on the last catch-up.
        setDefaultSelectedIndex();
    }

    boolean isCatchUpExists() {
        return !catchupHelperList.isEmpty();
    }

    /**
     * Takes the two entries after the current one, in list order, as next and second. indexOf uses
     * equals, so the first equal entry fixes the position. Example: a list of 5 with the current
     * programme at index 3 gives next = index 4 and second = null.
     */
    private synchronized void formProgrammeTypesList(boolean defaultIndex, final long currentTime) {
        programmeForShow.clear();
        programmeNow = UtilsCore.getCurrentProgrammeForTime(programmeList, currentTime);
        if (programmeNow != null) {
            programmeForShow.add(programmeNow);
            int indexOfCurrProgramme = programmeList.indexOf(programmeNow);
            if (programmeList.size() > indexOfCurrProgramme + 1) {
                programmeNext = programmeList.get(indexOfCurrProgramme + 1);
                if (programmeNext != null)
                    programmeForShow.add(programmeNext);
            } else {
                programmeNext = null;
            }

            if (programmeList.size() > indexOfCurrProgramme + 2) {
                programmeSecond = programmeList.get(indexOfCurrProgramme + 2);
                if (programmeSecond != null)
                    programmeForShow.add(programmeSecond);
            } else {
                programmeSecond = null;
            }
        } else {
            // No programme covers currentTime, so a placeholder for the current hour is shown
            // alone and next and second are cleared.
            programmeNow = createFakeProgramme(0, "Current Programme", currentTime);
            programmeForShow.add(programmeNow);
            programmeNext = null;
            programmeSecond = null;
        }

        if (defaultIndex)
            setDefaultSelectedIndex();
    }

    /**
     * Example: 2 catch-ups and 3 shown programmes give index 2, the current programme. With
     * nothing shown and no catch-ups the index becomes -1.
     */
    private void setDefaultSelectedIndex() {
        if (!programmeForShow.isEmpty())
            selectedProgrammeIndex = catchupHelperList.size();
        else
            selectedProgrammeIndex = catchupHelperList.size() - 1;
    }

    void refreshProgrammeList(final long currentTime) {
        formProgrammeTypesList(true, currentTime);
    }

    ProgrammeType getSelectedProgramme() {
        return getProgrammeType(selectedProgrammeIndex);
    }

    /**
     * Returns the internal synchronized list, not a copy.
     */
    List<Programme> getProgrammeList() {
        Log.d("Offset", "getProgrammeList " + programmeList.size());
        return programmeList;
    }

    int getCatchUpAndProgrammesCount() {
        return catchupHelperList.size() + programmeForShow.size();
    }

    int getCatchUpCount() {
        return catchupHelperList.size();
    }

    List<Programme> getProgrammeListForShow() {
        return programmeForShow;
    }

    /**
     * Example with 2 catch-ups and 3 shown programmes: index 1 is the second catch-up, and index 3
     * is programmeForShow[1], the next programme. Index -1 or 5 gives null.
     */
    ProgrammeType getProgrammeType(int index) {
        ProgrammeType type;
        if (index >= 0 && index < catchupHelperList.size()) {
            type = catchupHelperList.get(index);
        } else {
            int i = index - catchupHelperList.size();
            type = (i >= 0 && i < programmeForShow.size()) ? programmeForShow.get(i) : null;
        }

        return type;
    }

    String getSpeedText() {
        return speedText;
    }

    void setSpeedText(String speedText) {
        this.speedText = speedText;
    }

    @Nullable
    Programme getProgrammeNow() {
        return programmeNow;
    }

    @Nullable
    Programme getProgrammeNext() {
        return programmeNext;
    }

    @Nullable
    Programme getProgrammeSecond() {
        return programmeSecond;
    }

    int getSelectedProgrammeIndex() {
        return selectedProgrammeIndex;
    }

    void setSelectedProgrammeIndex(int selectedProgrammeIndex) {
        this.selectedProgrammeIndex = selectedProgrammeIndex;
    }

    /**
     * Recomputes the current programme for currentTime without touching the selection index. The
     * result is a placeholder when nothing airs at that time.
     */
    ProgrammeTime onNextProgramme(final long currentTime) {
        formProgrammeTypesList(false, currentTime);
        return getProgrammeNow();
    }

    boolean isFakeList() {
        return fakeList;
    }
}
