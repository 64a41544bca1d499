/*
 * Dialog assembled by DialogBuilder, which collects title, message, type, and button texts and
 * listeners. create then inflates the layout found by name through ResourceUtil, fills it and sets
 * it as the content. The dialog keeps its message view so callers can change the text after
 * creation.
 */
package com.evdavan.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.util.ResourceUtil;

/**
 * The SDK's message dialog: an optional title, the message, and a confirm button, with a cancel
 * button unless it is an ALERT. A button runs its listener (if any) and closes the dialog.
 */
public class CustomDialog extends Dialog {

    public enum DialogType {
        ALERT, CONFIRM
    }

    private TextView messageView;

    public CustomDialog(Context context, int styleId) {
        super(context, styleId);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public static class DialogBuilder {

        private final Context context;
        private final int styleId;
        private String title;
        private CharSequence message;
        /**
         * Defaults to CONFIRM, so both buttons show unless setType(ALERT) is called.
         */
        private DialogType type = DialogType.CONFIRM;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public DialogBuilder(Context context, int styleId) {
            this.context = context;
            this.styleId = styleId;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setType(DialogType type) {
            this.type = type;
            return this;
        }

        public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and layout, so one builder can create several dialogs with
         * the same settings.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, styleId);
            View content = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_dialog_custom"), null);
            TextView titleView = (TextView) content.findViewById(ResourceUtil.getViewId(context, "lib_dialog_title"));
            // Without a title, the view keeps the visibility the layout gives it.
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // Stored on the dialog because getMessageView is the only way back to this view once
            // create returns.
            dialog.messageView = (TextView) content.findViewById(ResourceUtil.getViewId(context, "lib_dialog_message"));
            dialog.messageView.setText(message);
            bindButton(dialog, content, "lib_dialog_positive", positiveText, positiveListener);
            // Both buttons are always bound; ALERT only hides the negative one afterwards, with
            // GONE, so it takes no space.
            Button negative = bindButton(dialog, content, "lib_dialog_negative", negativeText, negativeListener);
            if (type == DialogType.ALERT) {
                negative.setVisibility(View.GONE);
            }
            dialog.setContentView(content);
            return dialog;
        }

        /**
         * Returns the button so that create can change its visibility afterwards.
         */
        private Button bindButton(final CustomDialog dialog, View content, String idName, String text,
                                  final View.OnClickListener listener) {
            Button button = (Button) content.findViewById(ResourceUtil.getViewId(context, idName));
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the listener, so the dialog closes even if the listener
                    // throws; with a null listener the button only closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return button;
        }
    }
}
