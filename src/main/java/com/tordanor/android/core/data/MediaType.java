/*
 * Kinds of playable media; LibraryRecord parcels them by ordinal position.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum  MediaType {
    Chanel, Catchup, VOD, Trailer, Record
}
