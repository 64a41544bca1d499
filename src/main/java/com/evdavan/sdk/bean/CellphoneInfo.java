package com.evdavan.sdk.bean;

/**
 * The reply data of ApiClient.queryCellphone.
 */
public class CellphoneInfo {
}
