package com.evdavan.sdk.bean;

/**
 * The reply data of ApiClient.verifyCellphoneForAccount.
 */
public class VerifyResult {
}
