/*
 * Describes a device by seven build identifiers (board, brand, device, hardware, manufacturer,
 * model, product), with an optional set of issue descriptions attached. equals needs an exact
 * match on all seven identifiers. compare instead lets the literal FOR_ALL_ARGUMENTS on either
 * side act as a wildcard for a field, so one entry can stand for a whole family of devices. The
 * no-argument constructor, which Jackson can also use, fills every identifier with FIELD_ABSENT
 * and leaves the issue set null.
 */
package com.tordanor.android.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceModelInFo {

    /**
     * An ordinary string value, so in compare it matches another FIELD_ABSENT or a
     * FOR_ALL_ARGUMENTS wildcard.
     */
    public static final String FIELD_ABSENT = "FIELD_ABSENT";

    @NonNull
    public String buildBOARD;
    @NonNull
    public String buildBRAND;
    @NonNull
    public String buildDEVICE;
    @NonNull
    public String buildHARDWARE;
    @NonNull
    public String buildMANUFACTURER;
    @NonNull
    public String buildMODEL;
    @NonNull
    public String buildPRODUCT;
    /**
     * Null only after the no-argument constructor when the JSON supplies none; the full
     * constructor always creates it.
     */
    @Nullable
    public Set<String> issuesSet;

    public DeviceModelInFo(@NonNull String buildBOARD,
                           @NonNull String buildBRAND,
                           @NonNull String buildDEVICE,
                           @NonNull String buildHARDWARE,
                           @NonNull String buildMANUFACTURER,
                           @NonNull String buildMODEL,
                           @NonNull String buildPRODUCT,
                           @NonNull Issues... issues) {
        this.buildBOARD = buildBOARD;
        this.buildBRAND = buildBRAND;
        this.buildDEVICE = buildDEVICE;
        this.buildHARDWARE = buildHARDWARE;
        this.buildMANUFACTURER = buildMANUFACTURER;
        this.buildMODEL = buildMODEL;
        this.buildPRODUCT = buildPRODUCT;
        createIssuesSet(issues);
    }

    public DeviceModelInFo() {
        this.buildBOARD = FIELD_ABSENT;
        this.buildBRAND = FIELD_ABSENT;
        this.buildDEVICE = FIELD_ABSENT;
        this.buildHARDWARE = FIELD_ABSENT;
        this.buildMANUFACTURER = FIELD_ABSENT;
        this.buildMODEL = FIELD_ABSENT;
        this.buildPRODUCT = FIELD_ABSENT;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class check runs before the identity check, so a subclass instance never
        // equals this type. issuesSet plays no part in equality.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return buildBOARD.equals(((DeviceModelInFo) obj).buildBOARD) &&
                buildBRAND.equals(((DeviceModelInFo) obj).buildBRAND) &&
                buildDEVICE.equals(((DeviceModelInFo) obj).buildDEVICE) &&
                buildHARDWARE.equals(((DeviceModelInFo) obj).buildHARDWARE) &&
                buildMANUFACTURER.equals(((DeviceModelInFo) obj).buildMANUFACTURER) &&
                buildMODEL.equals(((DeviceModelInFo) obj).buildMODEL) &&
                buildPRODUCT.equals(((DeviceModelInFo) obj).buildPRODUCT);
    }

    /**
     * Stores each issue's description string rather than the issue itself. Duplicates collapse,
     * and passing no issues gives an empty set.
     */
    private void createIssuesSet(Issues[] issues) {
        issuesSet = new HashSet<>();
        for (Issues val : issues) {
            issuesSet.add(val.getIssuesDescription());
        }
    }

    /**
     * Each of the seven fields matches if either side holds FOR_ALL_ARGUMENTS or both hold the
     * same string, and all seven must match. For example, a buildMODEL of FOR_ALL_ARGUMENTS here
     * against a model X on the other side passes that field, while brands A and B fail the whole
     * comparison. Unlike equals, this relation is not transitive: A matches a wildcard and the
     * wildcard matches B, yet A does not match B.
     */
    public boolean compare(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        return (buildBOARD.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildBOARD) || buildBOARD.equals(((DeviceModelInFo) obj).buildBOARD)) &&
                (buildBRAND.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildBRAND) || buildBRAND.equals(((DeviceModelInFo) obj).buildBRAND)) &&
                (buildDEVICE.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildDEVICE) || buildDEVICE.equals(((DeviceModelInFo) obj).buildDEVICE)) &&
                (buildHARDWARE.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildHARDWARE) || buildHARDWARE.equals(((DeviceModelInFo) obj).buildHARDWARE)) &&
                (buildMANUFACTURER.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildMANUFACTURER) || buildMANUFACTURER.equals(((DeviceModelInFo) obj).buildMANUFACTURER)) &&
                (buildMODEL.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildMODEL) || buildMODEL.equals(((DeviceModelInFo) obj).buildMODEL)) &&
                (buildPRODUCT.equals("FOR_ALL_ARGUMENTS") || "FOR_ALL_ARGUMENTS".equals(((DeviceModelInFo) obj).buildPRODUCT) || buildPRODUCT.equals(((DeviceModelInFo) obj).buildPRODUCT));

    }

    @Override
    public String toString() {
        // Prints every identifier and the issue set, using the text null when the set is absent.
        return "buildBOARD='" + buildBOARD + '\'' +
                ", buildBRAND='" + buildBRAND + '\'' +
                ", buildDEVICE='" + buildDEVICE + '\'' +
                ", buildHARDWARE='" + buildHARDWARE + '\'' +
                ", buildMANUFACTURER='" + buildMANUFACTURER + '\'' +
                ", buildMODEL='" + buildMODEL + '\'' +
                ", buildPRODUCT='" + buildPRODUCT + '\'' +
                ", issuesSet='" + (issuesSet != null ? issuesSet.toString() : "null") + '\'';
    }
}
