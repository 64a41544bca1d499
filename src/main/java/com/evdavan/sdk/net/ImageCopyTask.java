/*
 * Copies an existing file to a new JPEG file on a background thread, then reports 1 or 0 to
 * ImageLoader.onDownloadResult on the main thread. The constructor only stores the loader, the
 * source path and the destination prefix.
 */
package com.evdavan.sdk.net;

import android.os.AsyncTask;

import com.evdavan.sdk.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ImageCopyTask extends AsyncTask<Object, Object, Integer> {

    ImageCopyTask(ImageLoader imageLoader, String sourcePath, String savePath) {
        super();
        this.imageLoader = imageLoader;
        this.sourcePath = sourcePath;
        this.savePath = savePath;
    }

	protected final Integer doInBackground(Object... params) {
        return copyImage();
    }

	private Integer copyImage() {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            File source = new File(sourcePath);
            // The name is savePath, then the current time in milliseconds, then .jpg, so savePath
            // must end with a separator; for example, "/pics/" at 1700 ms gives "/pics/1700.jpg".
            File to = new File(savePath + System.currentTimeMillis() + ".jpg");
            fis = new FileInputStream(source);
            if (!to.exists()) {
                to.createNewFile();
            }
            fos = new FileOutputStream(to);
            IoUtils.copyStream(fis, fos);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The output is closed before the input, and a failed close is only printed; it does
            // not change the result already returned.
            try {
                if (fos != null)
                    fos.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	protected final void onPostExecute(Integer num) {
        super.onPostExecute(num);
        ImageLoader.onDownloadResult(imageLoader, num, savePath);
    }

    private final ImageLoader imageLoader;
    private final String savePath;
    private final String sourcePath;
}
