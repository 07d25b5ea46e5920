/*
 * Checks whether a provider identifier is barred for an application id, using a static map from
 * application id to the set of identifiers barred for it.
 */
package com.tordanor.android.core.utils;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Provider identifiers an application (by its application id) must not log in with.
 */
public class BlackListCrutch {

    private static final Map<String, Set<String>> BLACK_LIST = new HashMap<>();

    public static boolean isPidInBlackList(String applicationId, @Nullable String providerIdentifier) {
        if (providerIdentifier == null) {
            return false;
        }
        Set<String> blackPids = BLACK_LIST.containsKey(applicationId) ? BLACK_LIST.get(applicationId) : Collections.<String>emptySet();
        // The identifier is trimmed and lower-cased with Locale.US first, so " ABC " is looked up
        // as "abc"; an application id with no entry falls back to the empty set and so gives
        // false.
        return blackPids.contains(providerIdentifier.trim().toLowerCase(Locale.US));
    }
}
