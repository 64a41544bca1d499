package com.evdavan.sdk.bean;

/**
 * The reply data of ApiClient.getActivityConfig, read as ForumConfig.
 */
public class ActivityConfig extends ForumConfig {
}
