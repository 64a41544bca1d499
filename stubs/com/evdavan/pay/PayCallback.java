// Stand-in for the pay module's hook interface (the companion com.evdavan.pay billing module is not
// part of this project): what the pay module asks of the SDK.
package com.evdavan.pay;

public interface PayCallback {

    void onShowFloatView();

    void onAccountRequest();

    void onOpenAccountHome();
}
