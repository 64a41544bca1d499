package com.evdavan.sdk;

/**
 * Tells the game what the user chose in the SDK's prompts.
 */
public final class SdkCallbackDispatcher {

    private static final SdkCallbackDispatcher instance = new SdkCallbackDispatcher();

    private EvdavanPlatform.OnPrivacyListener privacyListener;

    private SdkCallbackDispatcher() {
    }

    public static SdkCallbackDispatcher getInstance() {
        return instance;
    }

    public void setPrivacyListener(EvdavanPlatform.OnPrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public void onPrivacyAgreed() {
        if (privacyListener != null) {
            privacyListener.onPrivacyResult(true);
        }
    }

    public void onPrivacyDisagreed() {
        if (privacyListener != null) {
            privacyListener.onPrivacyResult(false);
        }
    }
}
