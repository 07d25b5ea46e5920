/*
 * Marker interface with no members, implemented by the request-parameter enums here.
 */
package com.tordanor.android.core.network

interface FilterParam
