/*
 * Polls the server about one login QR code at a time and turns the answers into listener calls.
 * startScanPolling takes a new code, cancels any pending poll and schedules one on the main-thread
 * handler. Each poll runs its request on the thread pool and hands the answer back on the main
 * thread, where onAnswer either schedules the next poll or ends the code. qrValue ties each answer
 * to the current code, so after reset or a newer code, late answers are dropped.
 */
package com.evdavan.pay.qrcode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.evdavan.pay.bean.QrLoginResult;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the shown login QR code and tells its listeners of each state. A shown code waits
 * (WAITING) while the server is asked every POLL_INTERVAL what became of it: a code another device
 * confirmed is SCANNED and then LOGIN_SUCCESS with the account to log in; a code past its lifetime
 * or cancelled is EXPIRED. INIT asks the screen for a new code.
 */
public class QrLoginController {

    public enum QrLoginState {
        INIT, WAITING, SCANNED, EXPIRED, LOGIN_SUCCESS
    }

    public interface Listener {
        void onStateChanged(QrLoginState state, QrLoginResult result);
    }

    /**
     * Milliseconds between one answer and the next request, not a fixed rate. A code answered
     * "created" twice and then "confirmed" is asked about roughly 2, 4 and 6 seconds after it was
     * shown, plus each request's own time.
     */
    static final long POLL_INTERVAL = 2000;

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    /**
     * The content of the code being followed; null when none is.
     */
    private String qrValue;

    public QrLoginController(Context context, int type) {
        // Only the application context is kept, so a controller that outlives a screen does not
        // hold on to that screen.
        this.context = context.getApplicationContext();
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void changeState(QrLoginState newState, QrLoginResult result) {
        // Listeners are called over a copy, so one that adds a listener during the call does not
        // disturb the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(newState, result);
        }
    }

    /**
     * The code (its content url) is shown: it waits for a device to confirm it.
     */
    public void startScanPolling(Context context, String url) {
        // Clears the previous code and drops its queued poll before this one starts.
        reset();
        qrValue = url;
        changeState(QrLoginState.WAITING, null);
        poll(url);
    }

    private void poll(final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Object, Object, ApiResponse2<QrLoginResult>>() {
                    @Override
                    protected ApiResponse2<QrLoginResult> doInBackground(Object... params) {
                        return new ApiClient(context).getQrLoginState(url);
                    }

                    @Override
                    protected void onPostExecute(ApiResponse2<QrLoginResult> response) {
                        onAnswer(url, response);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, POLL_INTERVAL);
    }

    /**
     * A network error asks again; an answer for a code no longer followed is dropped.
     */
    private void onAnswer(String url, ApiResponse2<QrLoginResult> response) {
        // removeCallbacksAndMessages cannot stop a request that is already running, so this check
        // is what drops its answer.
        if (!url.equals(qrValue)) {
            return;
        }
        QrLoginResult result = response.getData();
        String state = result != null ? result.getState() : null;
        // A network failure (code -1) and a code still "created" both ask again later; this loop
        // has no limit.
        if (response.getCode() == -1 || "created".equals(state)) {
            poll(url);
        } else if ("confirmed".equals(state)) {
            // Cleared before the listeners run, so a listener that starts a new code from its
            // callback keeps that code.
            qrValue = null;
            changeState(QrLoginState.SCANNED, result);
            changeState(QrLoginState.LOGIN_SUCCESS, result);
        } else {
            qrValue = null;
            // Every other answer ends the code, including a reply with no data, whose result here
            // is null.
            changeState(QrLoginState.EXPIRED, result);
        }
    }

    /**
     * Forgets the shown code and stops asking about it.
     */
    public void reset() {
        qrValue = null;
        handler.removeCallbacksAndMessages(null);
    }
}
