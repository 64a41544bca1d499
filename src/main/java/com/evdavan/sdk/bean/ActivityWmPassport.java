package com.evdavan.sdk.bean;

/**
 * The reply data of the passport calls.
 */
public class ActivityWmPassport {
}
