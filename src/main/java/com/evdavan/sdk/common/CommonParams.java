/*
 * Holds shared string keys and values for login ways, platforms and screen names, builds one-entry
 * "uid" parameter maps from nothing, from the current account or from a given account, and looks
 * up Android resources by name in the app's own package. The resource helpers all go through
 * getResourceId, so they share its lookup rules. Each uid helper returns a new mutable map holding
 * exactly the "uid" key.
 */
package com.evdavan.sdk.common;

import android.content.Context;

import com.evdavan.sdk.bean.Account;

import java.util.HashMap;

/**
 * 通用参数及按名称获取资源的方法.
 */
public class CommonParams {

    public static String loginWay = "loginway";
    public static String loginPlatform = "loginplatform";
    public static String error = "error";
    public static String qq = "qq";
    public static String weibo = "weibo";
    public static String evdavanEmail = "laohuemail";
    public static String phone = "phone";
    public static String wanmei = "wanmei";
    public static String wechat = "wechat";
    public static String wanmeiNative = "wanmeinative";
    public static String oneClick = "oneclick";
    public static String taptap = "taptap";
    public static String unknown = "unknown";
    public static String token = "token";
    public static String user = "user";

    public static String china = "china";
    public static String other = "other";
    public static String evdavan = "evdavan";

    /**
     * gameKey and gameTitle both hold the value "game", so a lookup by value cannot tell them
     * apart.
     */
    public static String gameKey = "game";

    public static String login = "login";
    public static String gameTitle = "game";

    public static String setting = "setting";
    public static String pay = "pay";

    public static String changePhone = "changePhone";

    /**
     * 未登录时uid为空，直接返回"".
     */
    public static HashMap<String, String> emptyUidParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "");
        return params;
    }

    /**
     * 从当前账号中获取uid，为空时返回"".
     */
    public static HashMap<String, String> contextUidParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The current account is fetched once for the null test and again to read the id. A null
        // context or no logged-in account gives "". Otherwise the id becomes text by string
        // concatenation, so id 10086 becomes "10086".
        params.put("uid", context == null || com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context) == null ? ""
                : "" + com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context).getUserId());
        return params;
    }

    /**
     * account为空时返回"".
     */
    public static HashMap<String, String> accountUidParams(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A null account gives "" rather than leaving the key out, so callers always see a "uid"
        // entry.
        params.put("uid", account == null ? "" : "" + account.getUserId());
        return params;
    }

    // 按名称和类型从当前包中获取资源ID
    public static int getResourceId(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in this
        // package, so every helper below returns 0 for an unknown name; for example,
        // getLayoutId(ctx, "missing") returns 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    // 获取color
    public static int getColorValue(Context context, String name) {
        // When an unknown name yields id 0, getColor throws Resources.NotFoundException instead of
        // returning a value. getColorId is the variant that returns only the id.
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    // 获取string
    public static String getStringValue(Context context, String name) {
        // As with getColorValue, an unknown name gives id 0 and getString throws rather than
        // returning null.
        return context.getResources().getString(getResourceId(context, name, "string"));
    }

    public static int getRawId(Context context, String name) {
        return getResourceId(context, name,"raw");
    }

}
