/*
 * Holds a full list of catch-ups and a filtered subset, matching the filter as a case-insensitive
 * substring of each catch-up's TV channel name.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.CatchUp;

import java.util.ArrayList;
import java.util.List;

public class CatchUpsStorage {
    private List<CatchUp> allCatchUps = new ArrayList<>();
    private List<CatchUp> currentCatchUps = new ArrayList<>();
    @Nullable
    private String filter;

    public void setFilter(@Nullable String filter){
        this.filter = filter;
        // The subset is rebuilt from allCatchUps on every call; a null or empty filter copies the
        // whole list.
        currentCatchUps.clear();

        if (this.filter == null || this.filter.isEmpty()) {
            currentCatchUps.addAll(allCatchUps);
            return;
        }

        for (CatchUp catchUp : allCatchUps) {
            if (catchUp.getTVChannel().getName().toUpperCase().contains(filter.toUpperCase())) {
                currentCatchUps.add(catchUp);
            }
        }
    }

    @Nullable
    public String getFilter() {
        return filter;
    }

    public int getCatchUpsSize(){
        return  currentCatchUps.size();
    }

    /**
     * Returns the live internal list rather than a copy, so later setFilter or setCatchUps calls
     * change what holders of this reference see.
     */
    public List<CatchUp> getCatchUps(){
        return currentCatchUps;
    }

    /**
     * Replaces both lists but does not reapply the stored filter, so every catch-up is shown until
     * setFilter is called again. Null or empty input leaves both lists empty.
     */
    public void setCatchUps(List<CatchUp> catchUps) {
        allCatchUps.clear();
        currentCatchUps.clear();

        if (catchUps != null && !catchUps.isEmpty()) {
            allCatchUps.addAll(catchUps);
            currentCatchUps.addAll(catchUps);
        }
    }
}
