/*
 * A single shared instance holds the game's privacy listener and the deferred rest of the SDK
 * start. Either privacy answer is first reported to the listener, if one is set, and then runs the
 * deferred start. Both must be set before the prompt is answered; if not, the answer is not
 * reported or nothing runs.
 */
package com.evdavan.sdk;

/**
 * Tells the game what the user chose in the SDK's prompts.
 */
public final class SdkCallbackDispatcher {

    private static final SdkCallbackDispatcher instance = new SdkCallbackDispatcher();

    private EvdavanPlatform.OnPrivacyListener privacyListener;

    /**
     * The rest of the SDK's start, waiting for the user's answer to the privacy prompt.
     */
    private Runnable pendingStart;

    private SdkCallbackDispatcher() {
    }

    public static SdkCallbackDispatcher getInstance() {
        return instance;
    }

    public void setPrivacyListener(EvdavanPlatform.OnPrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public void setPendingStart(Runnable pendingStart) {
        this.pendingStart = pendingStart;
    }

    public void onPrivacyAgreed() {
        if (privacyListener != null) {
            privacyListener.onPrivacyResult(true);
        }
        goOn();
    }

    public void onPrivacyDisagreed() {
        if (privacyListener != null) {
            privacyListener.onPrivacyResult(false);
        }
        goOn();
    }

    /**
     * Either answer lets the start go on, once.
     */
    private void goOn() {
        // The field is cleared before the start runs, so a second answer, or one given while the
        // start is still running, finds null and runs nothing.
        Runnable start = pendingStart;
        pendingStart = null;
        if (start != null) {
            start.run();
        }
    }
}
