package com.tordanor.android.mobile.ui.common.expadapter;

import com.tordanor.android.core.data.ParentItem;

/**
 * Expands and collapses the groups of an {@link ExpandableList} and tells the adapter which rows changed.
 */
public class ExpandCollapseController {

    interface ExpandCollapseListener {
        void onGroupExpanded(int positionStart, int itemCount);

        void onGroupCollapsed(int positionStart, int itemCount);
    }

    private final ExpandableList expandableList;
    private final ExpandCollapseListener listener;

    ExpandCollapseController(ExpandableList expandableList, ExpandCollapseListener listener) {
        this.expandableList = expandableList;
        this.listener = listener;
    }

    private void collapseGroup(ExpandableListPosition listPosition) {
        expandableList.expandedGroupIndexes[listPosition.groupPos] = false;
        if (listener != null) {
            listener.onGroupCollapsed(expandableList.getFlattenedGroupIndex(listPosition) + 1,
                    expandableList.getExpandableGroupItemCount(listPosition.groupPos));
        }
    }

    private void expandGroup(ExpandableListPosition listPosition) {
        expandableList.expandedGroupIndexes[listPosition.groupPos] = true;
        if (listener != null) {
            listener.onGroupExpanded(expandableList.getFlattenedGroupIndex(listPosition) + 1,
                    expandableList.getExpandableGroupItemCount(listPosition.groupPos));
        }
    }

    /**
     * Whether the group at the flat position is expanded.
     */
    public boolean isGroupExpanded(int flatPos) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(flatPos);
        return expandableList.expandedGroupIndexes[listPosition.groupPos];
    }

    public boolean isGroupExpanded(ParentItem group) {
        int groupIndex = expandableList.indexOfGroup(group);
        return groupIndex >= 0 && expandableList.expandedGroupIndexes[groupIndex];
    }

    /**
     * Whether the group at the index in the list of groups is expanded.
     */
    public boolean isGroupExpandedByGroupPosition(int groupPos) {
        return groupPos >= 0 && groupPos < expandableList.expandedGroupIndexes.length && expandableList.expandedGroupIndexes[groupPos];
    }

    /**
     * Expands or collapses the group at the flat position; returns whether it is expanded now.
     */
    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(flatPos);
        boolean expanded = expandableList.expandedGroupIndexes[listPos.groupPos];
        if (expanded) {
            collapseGroup(listPos);
        } else {
            expandGroup(listPos);
        }
        return !expanded;
    }

    /**
     * Expands or collapses the group; returns whether it is expanded now (false for a group not in the list).
     */
    public boolean toggleGroup(ParentItem group) {
        int groupIndex = expandableList.indexOfGroup(group);
        if (groupIndex < 0) {
            return false;
        }
        return toggleGroup(expandableList.getFlattenedGroupIndex(groupIndex));
    }
}
