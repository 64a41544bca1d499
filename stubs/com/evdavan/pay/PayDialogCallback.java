// Stand-in for the pay module's dialog hook (the companion com.evdavan.pay billing module is not
// part of this project).
package com.evdavan.pay;

public interface PayDialogCallback {

    void onDialogRequest();
}
