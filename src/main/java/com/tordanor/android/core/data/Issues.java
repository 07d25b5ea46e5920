package com.tordanor.android.core.data;

/**
 * Known issues of device models (see {@link DeviceModelInFo}), kept in the preferences by their description.
 */
public enum Issues {
    INPUT_KEYBOARD_IS_MEAN("INPUT_KEYBOARD_IS_MEAN");

    private final String issuesDescription;

    Issues(String issuesDescription) {
        this.issuesDescription = issuesDescription;
    }

    public String getIssuesDescription() {
        return issuesDescription;
    }
}
