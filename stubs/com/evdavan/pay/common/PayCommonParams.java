// Stand-in for the pay module's event parameters (the companion com.evdavan.pay module is not part
// of this project).
package com.evdavan.pay.common;

import java.util.HashMap;

public final class PayCommonParams {

    private PayCommonParams() {
    }

    /** A new map for one event. */
    public static HashMap<String, String> getCommonParams() {
        return new HashMap<>();
    }
}
