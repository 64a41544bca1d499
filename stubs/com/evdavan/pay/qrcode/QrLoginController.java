// Stand-in for the pay module's QR login controller (the companion com.evdavan.pay module is not
// part of this project): it keeps the state of the shown code and tells its listeners of each
// change. Following the server for scans of the code is not joined yet, so a shown code waits.
package com.evdavan.pay.qrcode;

import android.content.Context;

import com.evdavan.pay.bean.QrLoginResult;

import java.util.ArrayList;
import java.util.List;

public class QrLoginController {

    public enum QrLoginState {
        INIT, WAITING, SCANNED, EXPIRED, LOGIN_SUCCESS
    }

    public interface Listener {
        void onStateChanged(QrLoginState state, QrLoginResult result);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public QrLoginController(Context context, int type) {
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void changeState(QrLoginState newState, QrLoginResult result) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(newState, result);
        }
    }

    /** The code (its content url) is shown: it waits for a scan. */
    public void startScanPolling(Context context, String url) {
        changeState(QrLoginState.WAITING, null);
    }

    /** Forgets the shown code. */
    public void reset() {
    }
}
