/*
 * Builds a cancellable loading dialog, crops a bitmap to a circle and saves a bitmap as a JPEG
 * file.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading dialogs and the bitmap helpers the SDK's screens share.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A loading dialog with the text beside a spinner. Tapping it, or cancelling it with back,
     * runs onCancelClick.
     */
    public static Dialog createLoadingDialog(Context context, String text, final View.OnClickListener onCancelClick) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout content = new LinearLayout(context);
        int padding = DisplayUtils.dpToPx(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        content.addView(textView);
        dialog.setContentView(content);
        // Touches outside don't close it; only back or a tap on the content do, and only when a
        // listener is given.
        dialog.setCanceledOnTouchOutside(false);
        if (onCancelClick != null) {
            // The same listener runs for a tap and for cancel, and cancel passes the content view
            // as its source.
            content.setOnClickListener(onCancelClick);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    onCancelClick.onClick(content);
                }
            });
        }
        return dialog;
    }

    /**
     * The bitmap cut to a circle, for avatars.
     */
    public static Bitmap roundBitmap(Context context, Bitmap bitmap) {
        // A 200x100 bitmap gives a 100x100 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // SRC_IN keeps the bitmap's pixels only where the oval was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the source on the square, so 200x100 is drawn at (-50, 0), which keeps its
        // middle 100 columns.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG has no alpha, so the transparent corners of a rounded bitmap are not kept in
            // the saved file. Returns compress's result, or false when the file can't be opened or
            // written.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
