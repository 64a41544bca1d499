/*
 * Loads pictures into views and saves them to storage, with an in-memory cache checked before any
 * network fetch. Message pictures and avatars go through loadImage: it reads CacheStore under
 * "msg" or "head", and otherwise runs an OpenApiTask that fetches with ImageFetchExecutor and then
 * decodes, caches and shows with ImageLoadCallback. Plain urls go through load and loadForAdapter,
 * which run a BitmapLoadTask tracked in pendingRequests. saveImage either copies the cached file
 * or downloads the picture again, and both paths end in a toast.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.pay.util.PayUtils;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.CacheEntry;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	/**
	 * Supplies the context that every helper uses, and its identity is what getInstance compares.
	 */
	private ApiClient apiClient;
	/**
	 * Holds the urls that have a BitmapLoadTask in flight. An entry is added before the task
	 * starts and removed when the task finishes, whether or not a bitmap came back.
	 */
	private Map<String, BitmapLoadTask> pendingRequests;

    private Context getContext() {
        return apiClient.getContext();
    }

	private Bitmap decodeBitmap(byte[] bytes, String key, boolean isAvatar) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		
		// When the bytes do not decode, null is returned and nothing is cached or written.
		if (bitmap == null)
			return null;
		
		// put to cache
		CacheEntry entry = new CacheEntry();
		entry.setBitmap(bitmap);
		entry.setTimestamp(System.currentTimeMillis());
		
		CacheManager.getInstance(getContext()).setCacheType(CacheManager.CacheType.MESSAGE_IMAGE);
		
		// Avatars and message pictures use separate cache spaces, "head" and "msg", and both are
		// keyed by the image key.
		CacheStore.put(isAvatar ? "head" : "msg", key, entry);
		// A message picture is kept as a file too, which saveImage copies.
		if (!isAvatar)
			DialogFactory.saveBitmap(bitmap, cacheFile(key).getPath());
		
		return bitmap;
	}

	private File cacheFile(String key) {
		// Uri.encode makes the key usable as a file name; for example, key "a/b" becomes
		// "msg_a%2Fb" in the cache directory.
		return new File(getContext().getCacheDir(), "msg_" + Uri.encode(key));
	}

	/**
	 * Saves a message's picture as a JPEG under savePath (ending with a separator): copied from the
	 * cached file of a shown picture, else downloaded for the current account. A toast says where.
	 */
	public void saveImage(Message message, String savePath) {
		File cached = cacheFile(message.getImgKey());
		// The file exists once decodeBitmap has cached that message picture; otherwise the picture
		// is downloaded again.
		if (cached.exists()) {
			new ImageCopyTask(this, cached.getPath(), savePath).execute();
		} else {
			Account account = AccountSession.getInstance().getSessionAccount(getContext());
			// The image key is encoded for the query, while userId and token are appended as they
			// are.
			new DownloadAndSaveTask(ApiUrls.MESSAGE_IMAGE_URL + "?imgKey=" + Uri.encode(message.getImgKey())
					+ "&userId=" + account.getUserId() + "&token=" + account.getToken(), savePath).execute();
		}
	}
	
	public static interface ProgressListener {
		public void onProgress(int progress);
	}

	/**
	 * Downloads the bytes at key, decodes them and caches them under "head". Afterwards it
	 * refreshes the adapter, announces an account change for an avatar, or shows the rounded
	 * bitmap in the view, in that order of preference.
	 */
	private final class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {
		private String key;
		private ImageView imageView;
		private boolean isAvatar;
		private BaseAdapter adapter;

		public BitmapLoadTask(ImageView imageView, String key, BaseAdapter adapter) {
			super();
			this.imageView = imageView;
			this.key = key;
			this.adapter = adapter;
		}
		
		public BitmapLoadTask(ImageView imageView, String key) {
			super();
			this.imageView = imageView;
			this.key = key;
		}

		public BitmapLoadTask(String key) {
			super();
			this.isAvatar = true;
			this.key = key;
		}

		public final void start() {
			// The thread pool lets several urls download at once instead of queuing on AsyncTask's
			// serial executor.
			executeOnExecutor(THREAD_POOL_EXECUTOR, new Integer[0]);
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			byte[] bytes = new ApiClient(getContext()).downloadBytes(key);
			// An empty or missing download yields null, which onPostExecute treats as nothing to
			// show.
			if (bytes == null || bytes.length == 0)
				return null;
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null)
				return null;
			
			// put to cache
			CacheEntry entry = new CacheEntry();
			entry.setBitmap(bitmap);
			entry.setTimestamp(System.currentTimeMillis());
			
			CacheManager.getInstance(getContext()).setCacheType(CacheManager.CacheType.HEAD_IMAGE);
			CacheStore.put("head", key, entry);
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// The entry is removed before the null check, so a failed url can be requested again
			// by the next load call.
			pendingRequests.remove(key);
			
			if (result == null)
				return;
			
			if (adapter != null) {
				// The adapter redraws its rows, and loadForAdapter then finds the bitmap in the
				// cache.
				adapter.notifyDataSetChanged();
			} else if (isAvatar) {
				// avatar
				AccountManager.getInstance().notifyAccountChanged(AccountSession.getInstance().getSessionAccount(getContext()));
			} else {
				if (imageView != null)
					imageView.setImageBitmap(DialogFactory.roundBitmap(getContext(), result));
			}
		}
		
	}
	
	public ImageLoader(ApiClient apiClient) {
		this.apiClient = apiClient;
		pendingRequests = Collections.synchronizedMap(new HashMap<String, BitmapLoadTask>());
	}

	/**
	 * Shows a message's picture (or, with isAvatar, its sender's avatar) in the view: the cached
	 * bitmap when there is one, otherwise after it is fetched for the current account.
	 */
	public void loadImage(ImageView imageView, Message message, boolean isAvatar, boolean crop) {
		CacheEntry entry = CacheStore.get(isAvatar ? "head" : "msg", message.getImgKey());
		if (entry != null && entry.getBitmap() != null) {
			showBitmap(this, entry.getBitmap(), isAvatar, imageView, crop);
			return;
		}
		AccountApi.getRequester().execute(getContext(), new OpenApiTask.OpenApiTaskBuilder()
				.setRequestProvider(new ImageFetchExecutor(this, message, isAvatar))
				.setCallback(new ImageLoadCallback(this, message, isAvatar, imageView, crop)).build(), true);
	}

	/**
	 * Shows the picture at url in a list row: the cached bitmap when there is one, otherwise it is
	 * downloaded once and the adapter redraws its rows.
	 */
	public void loadForAdapter(ImageView imageView, String url, BaseAdapter adapter) {
		CacheEntry entry = CacheStore.get("head", url);
		if (entry != null && entry.getBitmap() != null) {
			// The bitmap is shown unrounded here, unlike in load, which rounds it.
			imageView.setImageBitmap(entry.getBitmap());
		} else if (!pendingRequests.containsKey(url)) {
			BitmapLoadTask task = new BitmapLoadTask(imageView, url, adapter);
			pendingRequests.put(url, task);
			task.start();
		}
	}

	private static ImageLoader instance;

	/**
	 * One loader per application: a new application (as in a new process) gets its own.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null || instance.getContext() != context.getApplicationContext()) {
			instance = new ImageLoader(new ApiClient(context));
		}
		return instance;
	}

	/**
	 * Shows the picture at url in the view, rounded: at once when it is cached, otherwise when its
	 * download ends. A url that is already loading is not asked for again.
	 */
	public void load(ImageView imageView, String url) {
		CacheEntry entry = CacheStore.get("head", url);
		if (entry != null && entry.getBitmap() != null) {
			imageView.setImageBitmap(DialogFactory.roundBitmap(getContext(), entry.getBitmap()));
			return;
		}
		if (!pendingRequests.containsKey(url)) {
			BitmapLoadTask task = new BitmapLoadTask(imageView, url);
			pendingRequests.put(url, task);
			task.start();
		}
	}

    /**
     * Without crop, the bitmap is set as it is. With crop, a message picture is rounded, while an
     * avatar is not set on the view at all but announced as an account change for the session
     * account.
     */
    static void showBitmap(ImageLoader imageLoader, Bitmap bitmap, boolean isAvatar, ImageView imageView, boolean crop) {
        if (crop) {
            if (isAvatar) {
                AccountManager.getInstance().notifyAccountChanged(
                        AccountSession.getInstance().getSessionAccount(imageLoader.getContext()));
            } else {
                imageView.setImageBitmap(DialogFactory.roundBitmap(imageLoader.getContext(), bitmap));
            }
        }
        else
            imageView.setImageBitmap(bitmap);
    }

    /**
     * These static bridges let the package's task and callback classes reach the loader's private
     * members.
     */
    static Bitmap decodeBitmap(ImageLoader imageLoader, byte[] bytes, Message msg, boolean isAvatar) {
        return imageLoader.decodeBitmap(bytes, msg.getImgKey(), isAvatar);
    }

    // result is 1 when the image was saved, 0 otherwise
    static void onDownloadResult(ImageLoader imageLoader, int result, String savePath) {
        // The failure text is lib_save_image_failed; the success text is lib_save_image_success
        // formatted with savePath, so it can name the folder.
        String message = result == 0 ?
                CommonParams.getStringValue(imageLoader.apiClient.getContext(), "lib_save_image_failed") :
                String.format(CommonParams.getStringValue(imageLoader.apiClient.getContext(), "lib_save_image_success"), savePath);
        ToastUtil.show(imageLoader.apiClient.getContext(), message);
    }

    static Context getContext(ImageLoader imageLoader) {
        return imageLoader.getContext();
    }

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Any parse error is logged and turned into null, the same value a JSON null gives.
     */
    public static <T> T fromJson(String jsonString, Class<T> classOfT) {
        try {
            return gson.fromJson(jsonString, classOfT);
        } catch (Exception e) {
            Logger.log("JsonHelper", "fromJson fail", e);
            return null;
        }
    }

    /**
     * Unlike in fromJson, Gson's unchecked parse errors reach the caller here.
     */
    public static <T> T fromJsonWithType(String json, TypeToken<T> typeToken) throws JSONException {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * Downloads the url and writes it as a timestamped JPEG under savePath, creating the directory
     * first. It returns 0 when the download is empty and 1 after writing, and the toast follows.
     */
    private final class DownloadAndSaveTask extends AsyncTask<Object, Void, Integer> {
        private String savePath;
        private String url;

        public DownloadAndSaveTask(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }

        protected final Integer doInBackground(Object... params) {
            return saveImage();
        }

        private Integer saveImage() {
            byte[] imageBytes = new ApiClient(getContext())
                    .downloadBytes(url);
            if (imageBytes == null || imageBytes.length == 0) {
                return 0;
            }
            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            PayUtils.ensureDirectory(savePath);
            DialogFactory.saveBitmap(image, savePath + System.currentTimeMillis() + ".jpg");
            return 1;
        }

        protected final void onPostExecute(Integer num) {
            super.onPostExecute(num);
            ImageLoader.onDownloadResult(ImageLoader.this, num, savePath);
        }
    }
}
