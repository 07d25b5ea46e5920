package com.tordanor.android.mobile.ui.common.expadapter;

/**
 * Position in an expandable list: the group, and the child in it when the position is a child's.
 */
public class ExpandableListPosition {

    public static final int CHILD = 1;
    public static final int GROUP = 2;

    /**
     * Index of the group in the list of groups.
     */
    public int groupPos;
    /**
     * Index of the child in its group, -1 for a group position.
     */
    public int childPos;
    /**
     * Position in the flat (adapter) list.
     */
    public int flatListPos;
    /**
     * {@link #CHILD} or {@link #GROUP}.
     */
    public int type;

    static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos) {
        ExpandableListPosition position = new ExpandableListPosition();
        position.type = type;
        position.groupPos = groupPos;
        position.childPos = childPos;
        position.flatListPos = flatListPos;
        return position;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{groupPos=" + groupPos + ", childPos=" + childPos + ", flatListPos=" + flatListPos + ", type=" + type + '}';
    }
}
