/*
 * Maps accounts to report platform names and builds the small string maps sent with DFGA reports.
 * The uid can come from nothing, a given account, the current account, a raw long id or a
 * temporary fast-login account, and a separate map carries the operator name. Each builder returns
 * a new HashMap, and the uid variants differ mainly in what they do when no account is found. The
 * platform mapping returns the value strings from CommonParams rather than the fields declared
 * here.
 */
package com.evdavan.sdk.common;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountTemp;
import com.evdavan.sdk.fastlogin.FastLoginManager;
import com.evdavan.sdk.ui.login.operator.OperatorUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil;

import java.util.HashMap;

/**
 * DFGA上报使用的参数.
 */
public class DfgaParams {

    public static String qqPlatform = "qq";
    public static String weiboPlatform = "weibo";
    public static String wanmeiPlatform = "wanmei";
    public static String phonePlatform = "phone";
    public static String qqKey = "qq";
    public static String weiboKey = "weibo";
    public static String wechatPlatform = "wechat";
    public static String qrcodePlatform = "qrcode";
    public static String evdavanEmailPlatform = "laohuemail";
    public static String wanmeiKey = "wanmei";
    public static String wanmeiNativeKey = "wanmeinative";
    public static String taptapPlatform = "taptap";
    public static String douyinPlatform = "douyin";

    public static String typeOne = "1";
    public static String typeTwo = "2";
    public static String typeThree = "3";


    /**
     * 根据账号平台返回上报用的平台名，account为空时返回null.
     */
    public static String getDfgaPlatform(Account account) {
        // A null account yields null, not "unknown", so callers must handle both results.
        if (account == null) {
            return null;
        }
        String platform;
        // Only platform codes 0, 1, 2, 3, 13 and 19 are mapped. Every other code becomes "unknown"
        // and is logged as an error; for example, code 7 returns "unknown" and writes one error
        // line.
        switch (account.getPlatform()) {
            case 0:
                // Code 0 depends on the phone number: an account with an empty phone reports
                // "laohuemail", and one with a phone reports "phone".
                if (StringUtil.isEmpty(account.getPhone())) {
                    platform = CommonParams.evdavanEmail;
                } else {
                    platform = CommonParams.phone;
                }
                break;
            case 1:
                platform = CommonParams.qq;
                break;
            case 2:
                platform = CommonParams.weibo;
                break;
            case 3:
                platform = CommonParams.wanmei;
                break;
            case 13:
                platform = CommonParams.wechat;
                break;
            case 19:
                platform = CommonParams.taptap;
                break;
            default:
                platform = CommonParams.unknown;
                Logger.error("DfgaParams", "platform unknown is " + account.getPlatform());
                break;
        }
        return platform;
    }

    /**
     * 未登录时uid为空，直接返回"".
     */
    public static HashMap<String, String> emptyUidParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "");
        return params;
    }

    /**
     * account为空时返回"".
     */
    public static HashMap<String, String> accountUidParams(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", account == null ? "" : "" + account.getUserId());
        return params;
    }

    /**
     * 从当前账号中获取uid，为空时返回"".
     */
    public static HashMap<String, String> contextUidParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A null context or no current account gives "", otherwise the current account's id as
        // text.
        params.put("uid", context == null || com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context) == null ? ""
                : "" + com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context).getUserId());
        return params;
    }


    /**
     * userId为long类型.
     */
    public static HashMap<String, String> userIdParams(long userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // String.valueOf keeps the full long value, so 9000000001L becomes "9000000001" and a
        // negative id keeps its sign.
        params.put("uid", String.valueOf(userId));
        return params;
    }

    /**
     * 返回空参数.
     */
    public static HashMap<String, String> emptyParams() {
        return new HashMap<String, String>();
    }

    /**
     * 获取运营商.
     */
    public static HashMap<String, String> operatorParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The value stored under "operator" is whatever OperatorUtils returns. HashMap accepts a
        // null value, so a null name is stored as is.
        params.put("operator", OperatorUtils.getOperatorName(context));
        return params;
    }

    /**
     * 获取uid，优先使用临时账号.
     */
    public static HashMap<String, String> tokenUidParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A temporary account from FastLoginManager, when present, wins over the stored current
        // account even if both exist.
        AccountTemp tempUser = FastLoginManager.getInstance().getTempAccount();
        if (tempUser != null) {
            params.put("uid", String.valueOf(tempUser.getUserId()));
        } else {
            Account account = com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context);
            // Unlike the other uid builders, when neither account exists the map comes back empty
            // with no "uid" key, instead of holding "uid" = "".
            if (account != null) {
                params.put("uid", String.valueOf(account.getUserId()));
            }
        }
        return params;
    }

}
