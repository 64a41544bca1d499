package com.evdavan.sdk.bean;

/**
 * The reply data of ApiClient.getSdkConfig, read as ConfigInfo.
 */
public class SdkConfig extends ConfigInfo {
}
