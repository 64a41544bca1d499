package com.evdavan.sdk.bean;

/**
 * The reply data of ApiClient.getOsInfo.
 */
public class ErrorInfo {
}
