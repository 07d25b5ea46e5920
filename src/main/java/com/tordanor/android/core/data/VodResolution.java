/*
 * The two resolutions a VOD can have: SD and HD.
 */
package com.tordanor.android.core.data;

public enum VodResolution {
    SD, HD
}
