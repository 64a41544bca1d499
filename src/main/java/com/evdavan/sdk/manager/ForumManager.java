/*
 * Holds the forum configuration for the logged-in user in memory, backed by the per-user
 * ForumAccountCache, and fetches it from the server only when neither holds one.
 * updateForumJavaScript makes its network calls on the caller's thread, saves the config, creates
 * themedetail.js in the parent of the app's files directory, and rewrites that file only when the
 * script name at the end of the config's URL differs from the name recorded in the forumJS
 * preferences. getForumJsPath is set only by such a fetch. reset clears the stored config, the
 * callback and the loading flag.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityConfig;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ForumCallback;
import com.evdavan.sdk.bean.ForumConfig;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ForumManager {
	private static final String tag = "b";

	private static ForumManager instance = new ForumManager();
	private ForumConfig forumConfig;
	private String forumJsPath = "";
	private ForumCallback callback;
	/**
	 * Volatile so that a value set on one thread is seen by isLoading on another; this class
	 * itself only ever sets it to false.
	 */
	private volatile boolean loading;

	private ForumManager() {
	}

	public static ForumManager getInstance() {
		return instance;
	}

	public final ForumCallback getCallback() {
		return callback;
	}

	/**
	 * 设置微吧回调
	 * @param callback
	 */
	public final void setCallback(ForumCallback callback) {
		this.callback = callback;
	}

	/**
	 * 获取论坛配置并更新论坛js
	 * @param ctx
	 */
	public final ApiResponse2<ActivityConfig> updateForumJavaScript(Context ctx) {
		ApiResponse2<ActivityConfig> res = new ApiResponse2<ActivityConfig>();
		Account account = AccountSession.getInstance().getSessionAccount(ctx);
		if (account == null) {
			// Returns null without a session. On a cache hit it returns the empty response created
			// above, which has no data.
			return null;
		}
		//判断论坛是否已经缓存
		ForumConfig cachedConfig = getForumConfig(ctx);
		// The server is asked only when there is no config in memory or in preferences, so a
		// stored config is kept until reset clears it.
		if (cachedConfig == null) {
			ApiClient client = new ApiClient(ctx);
			res = client.getActivityConfig();
			if (res.getCode() == 0) {
				this.forumConfig = res.getData();
				// 保存论坛配置到本地
				AppPreferences.ForumAccountCache.saveForumConfig(ctx, forumConfig);

				// 把js保存成论坛详情页的js
				String root = ctx.getFilesDir().getParent();
				// The parent of getFilesDir is the app's data directory, so the script sits beside
				// files, not inside it.
				String path = root + File.separator + "themedetail.js";
				forumJsPath = "file://" + path;
				Logger.info(tag, "mForumJSPath = " + forumJsPath);

				//创建文件
				try {
					File file = new File(path);
					if (!file.exists()) {
						file.createNewFile();
					}
				} catch (IOException e) {
					Logger.error(tag, "updateForumJavaScript " + e.getMessage());
					// If the file cannot be created, the successful response is still returned;
					// the config is already saved, but the script is not updated.
					return res;
				}

				// 更新本地js文件
				if (forumConfig != null && forumConfig.isEnabled()
						&& !TextUtils.isEmpty(forumConfig.getJsUrl())) {
					String jsUrl = forumConfig.getJsUrl();
					//判断js是否要重新下载到本地
					SharedPreferences preferences  = ctx.getApplicationContext().getSharedPreferences("forumJS", 0);
					// A URL ending in "/js/detail_v3.js" gives "detail_v3.js". Only the name is
					// compared, so new content at an unchanged URL name is never downloaded.
					String jsName = jsUrl.substring(jsUrl.lastIndexOf("/") + 1);
					String oldJsName = preferences.getString("forumJsName", "");
					boolean newJs = false;
					if (!TextUtils.isEmpty(jsName) && !jsName.equals(oldJsName)) {
						newJs = true;
					}

					//更新本地js文件
					if (newJs == true) {
						String text = client.downloadText(jsUrl);
						if (!TextUtils.isEmpty(text)) {
							FileWriter writer = null;
							try {
								File file = new File(path);
								writer = new FileWriter(file);
								writer.write(text.toCharArray());
								writer.flush();
								//记录js文件的文件名
								preferences = ctx.getApplicationContext().getSharedPreferences("forumJS", 0);
								// The name is recorded only after the write and flush succeed, so
								// a failed write triggers a new download on the next fetch.
								preferences.edit().putString("forumJsName", jsUrl.substring(jsUrl.lastIndexOf("/") + 1)).commit();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (writer != null) {
									try {
										writer.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * 获取微吧缓存信息
	 * @param ctx
	 * @return
	 */
	public final ForumConfig getForumConfig(Context ctx) {
		if (forumConfig == null) {
			// Falls back to the per-user preferences when nothing is in memory. The result may
			// still be null, which makes updateForumJavaScript fetch from the server.
			forumConfig = AppPreferences.getInstance().getForumAccountCache().getForumConfig(ctx);
		}
		return forumConfig;
	}

	/**
	 * 论坛详情页js的本地地址（file://...），本次取到论坛配置后才有
	 * @return
	 */
	public final String getForumJsPath() {
		return forumJsPath;
	}

	public final void reset(Context ctx) {
		// Clears the current user's stored config before the in-memory copy, so the next
		// getForumConfig cannot reload the old value from preferences.
		AppPreferences.ForumAccountCache.clearForumConfig(ctx);
		forumConfig = null;
		callback = null;
		loading = false;
	}

	public final boolean isLoading() {
		return loading;
	}

	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

}
