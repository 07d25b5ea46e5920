package com.tordanor.android.mobile.ui.common.expadapter;

import com.tordanor.android.core.data.ParentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of an expandable list with their expanded state, and the mapping between flat (adapter) positions
 * and group/child positions. A group shows its children (those in its bounds) while it is expanded.
 */
public class ExpandableList {

    public List<? extends ParentItem> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ParentItem> groups) {
        this.groups = groups != null ? groups : new ArrayList<ParentItem>();
        this.expandedGroupIndexes = new boolean[this.groups.size()];
    }

    /**
     * Count of the visible rows of a group: 1 for the group plus its children when it is expanded.
     */
    private int numberOfVisibleItemsInGroup(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? getExpandableGroupItemCount(groupIndex) + 1 : 1;
    }

    public int getExpandableGroupItemCount(int groupIndex) {
        return groups.get(groupIndex).getItemCount();
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatListPosition) {
        int groupItemCount;
        int adapted = flatListPosition;
        for (int i = 0; i < groups.size(); i++) {
            groupItemCount = numberOfVisibleItemsInGroup(i);
            if (adapted == 0) {
                return ExpandableListPosition.obtain(ExpandableListPosition.GROUP, i, -1, flatListPosition);
            } else if (adapted < groupItemCount) {
                return ExpandableListPosition.obtain(ExpandableListPosition.CHILD, i, adapted - 1, flatListPosition);
            }
            adapted -= groupItemCount;
        }
        throw new IllegalStateException("Unknown state: flat position " + flatListPosition);
    }

    /**
     * Flat position of the group.
     */
    public int getFlattenedGroupIndex(int groupIndex) {
        int runningTotal = 0;
        for (int i = 0; i < groupIndex; i++) {
            runningTotal += numberOfVisibleItemsInGroup(i);
        }
        return runningTotal;
    }

    public int getFlattenedGroupIndex(ExpandableListPosition listPosition) {
        return getFlattenedGroupIndex(listPosition.groupPos);
    }

    public ParentItem getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }

    public int indexOfGroup(ParentItem group) {
        return groups.indexOf(group);
    }
}
