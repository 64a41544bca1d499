/*
 * Static two-level map from group name to key to entry, guarded by the class lock in both methods.
 */
package com.evdavan.sdk.cache;

import com.evdavan.sdk.bean.CacheEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoded images in memory, by group ("head" for avatars, "msg" for message pictures) and key.
 */
public final class CacheStore {

    private static final Map<String, Map<String, CacheEntry>> groups = new HashMap<>();

    private CacheStore() {
    }

    /**
     * A group's inner map is made on its first put; a second put with the same group and key
     * replaces the entry.
     */
    public static synchronized void put(String group, String key, CacheEntry entry) {
        Map<String, CacheEntry> entries = groups.get(group);
        if (entries == null) {
            entries = new HashMap<>();
            groups.put(group, entries);
        }
        entries.put(key, entry);
    }

    /**
     * Returns null when either the group or the key was never put.
     */
    public static synchronized CacheEntry get(String group, String key) {
        Map<String, CacheEntry> entries = groups.get(group);
        return entries == null ? null : entries.get(key);
    }
}
