/*
 * Handles the reply to a picture fetch started by ImageLoader.loadImage. On success it treats the
 * response data as image bytes, has the loader decode and cache them, and shows the bitmap with
 * the requested crop.
 */
package com.evdavan.sdk.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.Message;

final class ImageLoadCallback extends OpenApiRequester.AccountCallback {

    ImageLoadCallback(ImageLoader imageLoader, Message msg, boolean isAvatar, ImageView imageView,
                      boolean crop) {
        this.imageLoader = imageLoader;
        this.message = msg;
        this.isAvatar = isAvatar;
        this.imageView = imageView;
        this.crop = crop;
    }

	public final void onSuccess(ApiResponse response) {
        super.onSuccess(response);
        byte[] bytes = (byte[]) response.getData();
        Bitmap bitmap = ImageLoader.decodeBitmap(imageLoader, bytes, message, isAvatar);
        // Nothing is shown when there is no view or the bytes did not decode.
        if (imageView != null && bitmap != null) {
            ImageLoader.showBitmap(imageLoader, bitmap, isAvatar, imageView, crop);
        }
    }

    private final ImageLoader imageLoader;
    private final Message message;
    private final boolean isAvatar;
    private final ImageView imageView;
    private final boolean crop;
}
