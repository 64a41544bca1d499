package com.evdavan.sdk;

/**
 * Marks classes whose names must survive obfuscation (views named in layouts, public API).
 */
public interface Proguard {
}
