/*
 * Tests QR login against the fake SERVER. The QR screen fetches a code, polls its state, and logs
 * in once a logged-in device confirms it. An expired code shows the invalid layout until refresh
 * fetches another. The scan entry sends a device with no valid current account to the login
 * screens. Camera permission is granted before each test so the scan activity can run.
 */
package com.evdavan.sdk.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR code login screen, and confirming its code from a logged-in device (ScanCodeActivity; the
 * camera's decoded text is the code's value).
 */
public class QrLoginTest extends LoginTestBase {

    @Before
    public void grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The QR screen, once its code's image shows (the code waits for a scan). */
    private QrCodeLoginFragment openQrScreen() {
        QrCodeLoginFragment screen = (QrCodeLoginFragment) top(open(ActivityStartAccount.class,
                ActivityStartAccount.createIntent(game, ActivityStartAccount.class, QrCodeLoginFragment.class, true)));
        // The code is ready only once its image is drawn; until then, polling and lastQrValue have
        // nothing to act on.
        waitFor(() -> screen.qrCodeImage.getDrawable() != null);
        assertEquals(View.GONE, screen.qrCodeInvalidLayout.getVisibility());
        return screen;
    }

    /** The scan entry on a device where this account is the current one. */
    private Intent scanAs(long userId, String token) {
        Account account = new Account();
        account.setUserId(userId);
        account.setToken(token);
        // startScanCode reads this current account, so it must be set before the call.
        AccountManager.setCurrentAccount(game, account);
        EvdavanPlatform.getInstance().startScanCode(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The started intent is consumed and handed back, whether it is the scanner or a login
        // screen.
        return shadowOf(game).getNextStartedActivity();
    }

    private static void poll() {
        // Each call moves the clock two seconds, so the screen's delayed status checks due in that
        // span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aCodeConfirmedOnALoggedInDeviceLogsThatAccountIn() {
        QrCodeLoginFragment screen = openQrScreen();
        long userId = SERVER.addUser(unique("scanner"), null, null, "secret1");
        ScanCodeActivity camera = Robolectric.buildActivity(ScanCodeActivity.class,
                scanAs(userId, SERVER.issueToken(userId))).setup().get();
        camera.onQrDecoded(SERVER.lastQrValue());
        waitFor(camera::isFinishing);
        // The scanner's account is dropped from the session, so the login reported next comes from
        // the QR screen's poll.
        AccountSession.getInstance().logout(game);

        poll();
        waitFor(() -> !results.isEmpty());
        // The scanned layout is shown, and the result is a single success for the scanner's user.
        assertEquals(View.VISIBLE, screen.qrCodeScannedLayout.getVisibility());
        assertEquals(Arrays.asList(0), results);
        assertEquals(userId, loggedIn.getUserId());
        assertTrue(screen.getActivity().isFinishing());
    }

    @Test
    public void anExpiredCodeShowsInvalidAndRefreshFetchesANewOne() {
        long lifetime = SERVER.qrLifetimeMillis;
        // A zero lifetime makes every new code expire at once; the finally block puts the old
        // value back even if an assertion fails.
        SERVER.qrLifetimeMillis = 0;
        try {
            QrCodeLoginFragment screen = openQrScreen();
            String first = SERVER.lastQrValue();
            poll();
            waitFor(() -> screen.qrCodeInvalidLayout.getVisibility() == View.VISIBLE);
            assertEquals(ResourceUtil.getString(app, "lib_qr_code_invalid"), screen.qrCodeInvalidTipsText.getText().toString());

            // The lifetime is restored before refresh, so the next code stays valid and the
            // invalid layout can hide.
            SERVER.qrLifetimeMillis = lifetime;
            screen.refreshButton.performClick();
            waitFor(() -> screen.qrCodeInvalidLayout.getVisibility() == View.GONE);
            // Refresh asked for a new code rather than redrawing the old one.
            assertNotEquals(first, SERVER.lastQrValue());
        } finally {
            SERVER.qrLifetimeMillis = lifetime;
        }
    }

    @Test
    public void scanningWithNobodyLoggedInOpensTheLoginScreens() {
        EvdavanPlatform.getInstance().startScanCode(game);
        assertEquals(ActivityLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmingWithAnInvalidTokenOpensTheLoginScreens() {
        // "expired" is no token the server issued, so the scan entry falls back to the login
        // screens.
        Intent next = scanAs(SERVER.addUser(unique("stale"), null, null, "secret1"), "expired");
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
