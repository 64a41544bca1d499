/*
 * Supplies the network step for loadImage's request. When run, it builds an ApiClient on the
 * loader's context and fetches the message's picture, or the avatar when isAvatar is set, for the
 * current session's account.
 */
package com.evdavan.sdk.net;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.Message;

final class ImageFetchExecutor implements OpenApiRequester.NetworkExecutor {

    ImageFetchExecutor(ImageLoader imageLoader, Message message, boolean isAvatar) {
        this.imageLoader = imageLoader;
        this.message = message;
        this.isAvatar = isAvatar;
    }

	public final ApiResponse onExecuteEvdavanNetworkInterface() {
        return new ApiClient(ImageLoader.getContext(imageLoader)).fetchMessageImage(
                AccountSession.getInstance().getSessionAccount(ImageLoader.getContext(imageLoader)), message, isAvatar);
    }

    private final ImageLoader imageLoader;
    private final Message message;
    private final boolean isAvatar;
}
