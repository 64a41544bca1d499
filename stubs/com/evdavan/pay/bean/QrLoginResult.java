// Stand-in for the pay module's QR login result (the companion com.evdavan.pay module is not part
// of this project): the account a scan confirmed.
package com.evdavan.pay.bean;

public class QrLoginResult {
    private final int userId;
    private final int appId;
    private final String account;
    private final String password;

    public QrLoginResult(int userId, int appId, String account, String password) {
        this.userId = userId;
        this.appId = appId;
        this.account = account;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
