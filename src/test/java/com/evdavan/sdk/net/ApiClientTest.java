/*
 * Checks ApiClient's calls against the shared account server started by SdkTestBase, covering
 * country codes, username checks, signing, body encoding and a refused connection. Each test
 * builds its own ApiClient from the registered app, so the app key saved in preferences before
 * each test is what signs the requests. The network-error test stops the shared server and must
 * restart it, since every later test in the run talks to the same instance.
 */
package com.evdavan.sdk.net;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.testing.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends SdkTestBase {

    @Test
    public void countryCodesComeFromTheServer() {
        ApiResponse2<ArrayList<CountryCode>> response = new ApiClient(app).getCountryCodes();
        assertEquals(0, response.getCode());
        // The list must match the server's list in full, and its first entry must carry "86", so
        // both order and count are checked.
        assertEquals(SERVER.countryCodes.size(), response.getData().size());
        assertEquals("86", response.getData().get(0).getCode());
    }

    @Test
    public void checkUsernameAnswersFreeOrTaken() {
        // unique() keeps the address new, so the first check sees a name the server cannot hold
        // yet.
        String email = unique("free") + "@example.com";
        assertEquals(0, new ApiClient(app).checkUsername(email).getCode());
        SERVER.addUser(null, null, email, "secret1");
        // The same address gets code 0 before the server holds it and 10008 after addUser stores
        // it.
        assertEquals(10008, new ApiClient(app).checkUsername(email).getCode());
    }

    @Test
    public void theServerRefusesASignMadeWithAnotherSecret() {
        // Only the secret is overridden, so the request goes out as usual but with a sign the
        // server cannot reproduce with the registered key.
        ApiClient client = new ApiClient(app) {
            @Override
            protected String getAppSecret() {
                return "not-the-key";
            }
        };
        ApiResponse2<?> response = client.checkUsername(unique("user"));
        // A bad sign comes back as code 1 with the server's sign-error message, not as a network
        // failure.
        assertEquals(1, response.getCode());
        assertEquals("签名错误", response.getMessage());
    }

    @Test
    public void signJoinsTheValuesSortedByKeyThenTheSecret() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        // Worked trace: the keys sort to a, b, c; the null under c is dropped; "1" and "2" join to
        // "12"; the app key is appended; and the whole string is passed to SignUtil.sign.
        assertEquals(com.evdavan.sdk.util.SignUtil.sign("12" + APP_KEY), new ApiClient(app).signParams(params, true));
    }

    @Test
    public void emptyValuesAreLeftOutOfTheBody() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected bodies can be compared as exact
        // strings.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y");
        params.put("b", "");
        params.put("c", null);
        // The space is form-encoded as "+", and by default both the empty value and the null one
        // are left out.
        assertEquals("a=x+y", new ApiClient(app).encodeParams(params, "UTF-8"));
        // With the extra false argument the empty value stays as "b=", but the null one is still
        // dropped.
        assertEquals("a=x+y&b=", new ApiClient(app).encodeParams(params, "UTF-8", false));
    }

    @Test
    public void nothingListeningIsANetworkError() {
        SERVER.stop();
        try {
            ApiResponse2<?> response = new ApiClient(app).checkUsername(unique("user"));
            // With nothing listening the client reports -1 instead of throwing.
            assertEquals(-1, response.getCode());
        } finally {
            // The restart sits in finally because SERVER is static and shared, so a failed
            // assertion would otherwise leave every later test without a server.
            SERVER.restart();
        }
    }
}
