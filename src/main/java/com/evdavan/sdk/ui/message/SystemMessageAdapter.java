/*
 * Feeds a list of system messages to a ListView. Text messages use a holder-based row with title,
 * linkified content, time and an unread badge. Every other type is built by createMessageView and
 * bound with no session and this adapter as its action listener, which is why the adapter
 * implements MessageActionListener. Link taps in the content pass through a 500 ms throttle shared
 * by all rows and then reach openLink. That method opens a theme screen for theme links with a
 * numeric tid and a web page for anything else. A long press on a picture row saves the picture.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.net.ApiUrls;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.ViewInjector2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public final class SystemMessageAdapter extends BaseAdapter implements MessageActionListener {
    private Context context;
    private List<SystemMessage> messages;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 显示格式

    public SystemMessageAdapter(Context context, List<SystemMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for rows.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and 3, so message
        // types must stay within that range.
        return 4;
    }

    /**
     * The message's type: text, alert, picture to the user, picture from the user.
     */
    @Override
    public int getItemViewType(int position) {
        return ((SystemMessage) getItem(position)).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemMessage item = (SystemMessage) getItem(position);
        // A null item takes the text path below, where the row is returned without binding.
        if (item != null && item.getType() != Message.TYPE_TEXT) {
            // Alerts and pictures show in the message rows; a recycled row has the same type.
            if (convertView == null) {
                convertView = createMessageView(item.getType());
            }
            ((MessageItemView) convertView).bindMessage(null, item, false, this);
            return convertView;
        }

        SystemMessageViewHolder holder;
        if (convertView == null) {
            // The holder is stored as the view's tag, so a recycled row skips inflation and
            // injection.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_item_system_message"), null);
            holder = new SystemMessageViewHolder();
            ViewInjector2.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SystemMessageViewHolder) convertView.getTag();
        }

        SystemMessage message = (SystemMessage) getItem(position);

        if (message != null) {
            holder.titleView.setText(message.getTitle());
            holder.contentView.setText(message.getContent());
            DisplayUtils.setOnLinkClickListener(holder.contentView, new DisplayUtils.OnLinkClickListener() {

                @Override
                public void onLinkClick(String url) {
                    // 防止连续点击
                    long clickTime = System.currentTimeMillis();
                    // lastClickTime is one field for the whole adapter and is updated even when a
                    // tap is ignored. With taps at 1000, 1300 and 1600 ms, only the first opens a
                    // link, because each later gap is 300 ms. The first tap always passes because
                    // lastClickTime starts at 0.
                    if ((clickTime - lastClickTime) > clickIntervalMs) {
                        openLink(url);
                    }
                    lastClickTime = clickTime;
                }

            });

            holder.timeView.setText(dateFormat.format(message.getTime()));

            // The badge is set both ways because a recycled row may still show the previous
            // message's state.
            if (!message.isRead()) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
            } else {
                holder.unreadBadge.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private View createMessageView(int type) {
        switch (type) {
            case Message.TYPE_ALERT:
                return new MessageAlertView(context);
            case Message.TYPE_IMAGE_TO_ME:
                return new MessageImageToMeView(context, true);
            // Any type other than alert or image-to-me, including unknown values, gets the
            // outgoing image row. Text never reaches here because getView handles it first.
            default:
                return new MessageImageToOtherView(context);
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // + 点击事件

    /**
     * A picture row's click: the picture already shows whole in its row.
     */
    @Override
    public void onMessageClick(Message message) {
    }

    /**
     * A picture row's long press: the picture is saved in the app's pictures folder.
     */
    @Override
    public void onMessageLongClick(Message message) {
        // Saves into the Pictures subfolder of the app's external files directory, and the path
        // ends with a separator.
        ImageLoader.getInstance(context).saveImage(message,
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator);
    }

    /**
     * Minimum gap in milliseconds between link taps that open a link.
     */
    private final int clickIntervalMs = 500;
    private long lastClickTime;

    // ----------------------------------------------------------------------------------------------------------
    // + 打开链接

    public final void openLink(String url) {
        Intent intent = null;
        // Only a theme link that has a tid parameter returns early. A theme link without tid falls
        // through to the web page.
        if (url.startsWith(ApiUrls.THEME_URL_PREFIX)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            if (sanitizer.hasParameter("tid")) {
                String tid = sanitizer.getValue("tid");
                try {
                    Theme theme = new Theme();
                    // A non-numeric tid throws NumberFormatException here, which shows a format
                    // error toast and opens nothing.
                    theme.setThemeId(Integer.parseInt(tid));
                    theme.setTitle("");
                    intent = ActivityContainer.createThemeIntent(context, null, theme);
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "链接格式错误~", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Any other link loads in the SDK web page with refresh and back/forward buttons, under the
        // page's own title.
        intent = ActivityContainer.createIntent(context, GameSupportWebviewFragment.class);
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_refresh_button", true);
        intent.putExtra("extra_wether_show_next_previous_button", true);
        intent.putExtra("extra_wether_show_web_title", true);
        context.startActivity(intent);
    }

    // ----------------------------------------------------------------------------------------------------------
    // + ViewHodler

    private final class SystemMessageViewHolder {
        /**
         * These fields are filled by ViewInjector2.inject in getView.
         */
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private ImageView unreadBadge;
    }
}
