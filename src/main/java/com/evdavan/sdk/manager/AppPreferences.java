/*
 * Stores SDK configuration and per-user state in Android SharedPreferences. The outer singleton
 * keeps app credentials, third-party app ids, boolean flags, login option order, country codes and
 * the last login user id, mostly in the shared file evdavan_preference_app_info. Object values are
 * stored as Gson JSON strings. The two nested caches, created lazily, name their files after the
 * user id of AccountSession's current account, so they write nothing and return defaults when
 * nobody is logged in. Every write uses commit, so it finishes before the method returns.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.common.PreferenceHelper;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.ForumConfig;
import com.evdavan.sdk.bean.WebViewConfig;
import com.evdavan.sdk.util.ConvertUtil;
import com.evdavan.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unchecked")
public final class AppPreferences {
	/**
	 * Reachable both through this public field and through getInstance.
	 */
	public static final AppPreferences instance = new AppPreferences();
	private MessageStateCache messageStateCache;
	private ForumAccountCache forumAccountCache;

	private AppPreferences() {
	}

	public static AppPreferences getInstance() {
		return instance;
	}

	/**
	 * Lazy creation is synchronized, so concurrent first calls share one cache instance.
	 */
	public final synchronized MessageStateCache getMessageStateCache() {
		if (messageStateCache == null) {
			messageStateCache = new MessageStateCache();
		}
		return messageStateCache;
	}

	public final synchronized ForumAccountCache getForumAccountCache() {
		if (forumAccountCache == null) {
			forumAccountCache = new ForumAccountCache();
		}
		return forumAccountCache;
	}

	public static SharedPreferences getPreferences(Context ctx, String name) {
		// Per-user cache files and getWebViewConfig go through PreferenceHelper, while the other
		// methods here open files directly through the Context.
		return PreferenceHelper.getSharedPreferences(ctx, name);
	}

	public static void saveCountryCodes(Context ctx,
			ArrayList<CountryCode> countryCodes) {
		// Null input is ignored silently, and any previously saved list stays in place.
		if (ctx == null || countryCodes == null) {
			return;
		}

		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences("country_code_config",
						Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String json = gson.toJson(countryCodes);

		// The whole list is written as one JSON string and replaces the previous one.
		sp.edit().putString("country_code", json).commit();
	}

	public final ArrayList<CountryCode> getCountryCodes(Context ctx) {
		if (ctx == null) {
			return null;
		}
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences("country_code_config",
						Context.MODE_PRIVATE);
		// Returns null when nothing was saved or when the JSON cannot be parsed, so callers must
		// handle null.
		String json = sp.getString("country_code", "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		ArrayList<CountryCode> countryCodes = null;
		try {
			Gson gson = new Gson();
			countryCodes = gson.fromJson(json,
					new TypeToken<ArrayList<CountryCode>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryCodes;
	}

	public static void saveAppInfo(Context ctx, AppInfo appInfo) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"evdavan_preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("evdavan_preference_app_id",
				appInfo.getAppId());
		editor.putString("evdavan_preference_app_key",
				appInfo.getAppKey());
		editor.putInt("evdavan_preference_app_channel_id",
				appInfo.getChannelId());
		editor.commit();
	}

	public static AppInfo getAppInfo(Context ctx) {
		SharedPreferences sp =
				ctx.getApplicationContext().getSharedPreferences("evdavan_preference_app_info", Context.MODE_PRIVATE);
		// The app id key alone decides whether anything was saved. The key and channel then fall
		// back to null and 0 if they were never written.
		if (sp.contains("evdavan_preference_app_id")) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppId(sp.getInt("evdavan_preference_app_id", 0));
			appInfo.setAppKey(sp.getString("evdavan_preference_app_key", null));
			appInfo.setChannelId(sp.getInt("evdavan_preference_app_channel_id", 0));
			return appInfo;
		}
		return null;
	}

	public static void saveQqAppId(Context ctx, String qqAppId) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"evdavan_preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// An empty id is not written, so a previously stored id survives; commit still runs with
		// no changes.
		if (!StringUtil.isEmpty(qqAppId)) {
			editor.putString("evdavan_preference_qq_app_id",
					qqAppId);
		}
		editor.commit();
	}

	public static String getQqAppId(Context ctx) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		return sp.getString("evdavan_preference_qq_app_id",
				null);
	}

	public static void saveWeixinAppId(Context ctx, String weixinAppId) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"evdavan_preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (!StringUtil.isEmpty(weixinAppId)) {
			editor.putString(
					"evdavan_preference_weixin_app_id",
					weixinAppId);
		}
		editor.commit();
	}

	public static String getWeixinAppId(Context ctx) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		return sp.getString(
				"evdavan_preference_weixin_app_id", null);
	}

	public static void saveSinaAppKey(Context ctx, String key) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"evdavan_preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (!StringUtil.isEmpty(key)) {
			editor.putString("evdavan_preference_sina_app_key",
					key);
		}
		editor.commit();
	}

	public static String getSinaAppKey(Context ctx) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		// Unlike the QQ and Weixin getters, the default here is the string "-1", not null.
		return sp.getString("evdavan_preference_sina_app_key",
				"-1");
	}

	public static boolean getFlag(Context ctx, String flag, boolean def) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		// Flags live in the same file as the fixed keys above, so a flag name that matches one of
		// those keys would read or overwrite it.
		return sp.getBoolean(flag, def);
	}

	public static void saveFlag(Context ctx, String flag, boolean value) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(flag, value);
		editor.commit();
	}

	public final WebViewConfig getWebViewConfig(Context ctx) {
		SharedPreferences sp = getPreferences(
				ctx,
				"evdavan_preference_app_info");
		Gson gson = new Gson();
		// Returns null when the key is absent or empty. Parse errors are not caught here, unlike
		// in getCountryCodes, so malformed JSON throws from Gson.
		String json = sp.getString("preference_webview_url", "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		WebViewConfig config = gson.fromJson(json,
				new TypeToken<WebViewConfig>() {
				}.getType());
		return config;
	}

	public static void saveLoginOptions(Context ctx, ArrayList<Integer> commonLoginOptions) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// A null list leaves the stored value unchanged. An empty list stores "", which
		// getLoginOptions then turns into null.
		if (commonLoginOptions != null) {
			StringBuilder builder = new StringBuilder();
			if (commonLoginOptions != null && commonLoginOptions.size() > 0) {
				// For example, [1, 3, 2] builds "1,3,2," and the trailing comma is cut to store
				// "1,3,2", keeping the order.
				for (Integer item : commonLoginOptions) { // 组合成1,2,3,4形式
					builder.append(item).append(",");
				}
				// 去除最后一个逗号
				String optionStr = builder.substring(0, builder.length() - 1);
				editor.putString(
						"KEY_LOGIN_OPTION_CONFIG",
						optionStr);
			} else {
				editor.putString(
						"KEY_LOGIN_OPTION_CONFIG",
						builder.toString());
			}
		}
		editor.commit();
	}

	public static int[] getLoginOptions(Context ctx) {
		SharedPreferences sp = ctx.getApplicationContext()
				.getSharedPreferences(
						"evdavan_preference_app_info",
						Context.MODE_PRIVATE);
		String loginOptionConfig = sp
				.getString(
						"KEY_LOGIN_OPTION_CONFIG",
						"");
		if (StringUtil.isEmpty(loginOptionConfig)) {
			return null;
		}
		// Splitting "1,3,2" gives ["1", "3", "2"], which ConvertUtil turns into ints in the same
		// order.
		ArrayList<String> configList = new ArrayList<String>(Arrays.asList(loginOptionConfig
				.split(",")));

		return ConvertUtil.toIntArray(configList);
	}

	public static void saveLastLoginUserId(Context ctx, Long userId) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"lastLoginAccount", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The Long is unboxed for putLong, so userId must not be null.
		editor.putLong("lastLoginUserID", userId).commit();
	}

	public static Long getLastLoginUserId(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"lastLoginAccount", Context.MODE_PRIVATE);
		// Returns 0 when no user id has been saved.
		return sp.getLong("lastLoginUserID", 0L);
	}

	public static final class ForumAccountCache {
		/**
		 * User id 42 gives the file name "forumAccount_42", so each account reads and writes its
		 * own forum config.
		 */
		private static String forumAccountKey(long userId) {
			return String.format("forumAccount_%d", userId);
		}

		public static void saveForumConfig(Context ctx, ForumConfig forumConfig) {
			Account account = AccountSession.getInstance().getSessionAccount(ctx);
			if (account == null || forumConfig == null) {
				return;
			}
			SharedPreferences sp = getPreferences(
					ctx, forumAccountKey(account.getUserId()));
			Gson gson = new Gson();
			String json = gson.toJson(forumConfig);
			sp.edit().putString("forumAccount", json).commit();
		}

		public final ForumConfig getForumConfig(Context ctx) {
			Account account = AccountSession.getInstance().getSessionAccount(ctx);
			if (account == null) {
				return null;
			}
			SharedPreferences sp = getPreferences(
					ctx, forumAccountKey(account.getUserId()));
			Gson gson = new Gson();
			// When nothing is stored, the empty string makes Gson return null, so callers get null
			// rather than an exception.
			String json = sp.getString("forumAccount", "");
			ForumConfig forumConfig = gson.fromJson(json,
					new TypeToken<ForumConfig>() {
					}.getType());

			return forumConfig;
		}

		public static void clearForumConfig(Context ctx) {
			Account account = AccountSession.getInstance().getSessionAccount(ctx);
			if (account == null) {
				return;
			}
			SharedPreferences sp = getPreferences(
					ctx, forumAccountKey(account.getUserId()));
			// Only the current session user's file is cleared; other users' configs remain.
			sp.edit().remove("forumAccount").commit();
		}
	}

	public static final class MessageStateCache {
		/**
		 * Key names used inside the per-user files built by the helpers below.
		 */
		private static final String key_new_message_state = "newMessageState";
		private static final String key_new_message_tip_time = "newMessageTipTime";
		private static final String key_system_new_message_state = "systemNewMessageState";
		private static final String key_current_id = "current_id";
		private static final String key_draft_format = "preference_session_draft_%d";
		private static final String key_message_state_format = "message_%d";
		private static final String key_message_new_mark_format = "preference_message_new_mark_%d_%d";

		private static String messageKey(long userId) {
			// User id 42 gives "message_42". The new-message flags and the tip time share this
			// file.
			return String.format(key_message_state_format, userId);
		}

		private static String draftKey(long userId) {
			// User id 42 gives "preference_session_draft_42", a file whose keys are session ids.
			return String.format(key_draft_format, userId);
		}

		private static String messageNewMarkKey(long userId, long sessionId) {
			// User 42 and session 7 give "preference_message_new_mark_42_7", one file per user and
			// session that holds only current_id.
			return String.format(key_message_new_mark_format, userId, sessionId);
		}

		public final synchronized boolean hasNewMessage(Context ctx) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return false;
			}
			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			return sp.getBoolean(key_new_message_state, false);
		}

		public final synchronized long getNewMessageTipTime(Context ctx) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				// -1 means either that no user is logged in or that no tip time was ever stored.
				return -1L;
			}
			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			return sp.getLong(key_new_message_tip_time, -1L);
		}

		public final synchronized void setNewMessageTipTime(Context ctx,
				long time) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return;
			}
			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			sp.edit().putLong(key_new_message_tip_time, time).commit();
		}

		public final synchronized void setNewMessageState(Context ctx,
				boolean newMessage) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return;
			}

			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			// The stored value is compared first and written only when it changes. Calling the
			// synchronized getter while already holding this object's lock is allowed, because
			// Java locks are reentrant.
			if (newMessage != hasNewMessage(ctx)) {
				sp.edit().putBoolean(key_new_message_state, newMessage).commit();
			}
		}

		public final synchronized boolean hasSystemNewMessage(Context ctx) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return false;
			}

			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			return sp.getBoolean(key_system_new_message_state, false);
		}

		public final synchronized void setSystemNewMessageState(Context ctx,
				boolean newMessage) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return;
			}

			SharedPreferences sp = getPreferences(
					ctx, messageKey(account.getUserId()));
			if (newMessage != hasSystemNewMessage(ctx)) {
				sp.edit().putBoolean(key_system_new_message_state, newMessage)
						.commit();
			}
			// Refresh listeners are notified even when the state did not change. They run on the
			// calling thread while this cache's lock is held.
			AccountManager.getInstance().notifyRefresh();
		}

		public static void saveDraft(Context ctx, long sessionId, String draft) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return;
			}

			// The session id is written as a decimal string and used as the key, so session 7
			// stores its draft under "7".
			getPreferences(ctx, draftKey(account.getUserId()))
					.edit()
					.putString(Long.toString(sessionId), draft)
					.commit();
		}

		public static String getDraft(Context ctx, long sessionId) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			if (account == null) {
				return null;
			}

			// Returns null when nobody is logged in, but "" when the session has no draft.
			return getPreferences(ctx, draftKey(account.getUserId()))
					.getString(Long.toString(sessionId), "");
		}

		public static void saveCurrentId(Context ctx, long sessionId,
				long currentId) {

			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			// A zero session or current id is ignored, so a stored marker is never overwritten
			// with 0.
			if (account == null || sessionId == 0 || currentId == 0) {
				return;
			}

			getPreferences(ctx,
					messageNewMarkKey(account.getUserId(), sessionId))
					.edit()
					.putLong(key_current_id, currentId).commit();
		}

		public static long getCurrentId(Context ctx, long sessionId) {
			Account account = AccountSession.getInstance()
					.getSessionAccount(ctx);
			// Returns -1 when nobody is logged in or the session id is 0, and 0 when no marker was
			// saved.
			if (account == null || sessionId == 0) {
				return -1;
			}
			return getPreferences(ctx,
					messageNewMarkKey(account.getUserId(), sessionId))
					.getLong(key_current_id, 0);
		}
	}
}
