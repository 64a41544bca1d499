/*
 * Sends HTTP requests and returns the response body, or null on any failure. send decodes the
 * bytes from sendForBytes as UTF-8. sendForBytes puts the encoded parameters in the query string
 * for a GET, or in a form-encoded POST body otherwise. uploadFile reads a whole file into memory
 * and hands it to upload, which writes a multipart body. Every path ends in readBody, which keeps
 * only a 200 response. The class keeps no state, so calls are independent of one another.
 */
package com.evdavan.sdk.net;

import android.content.Context;

import com.evdavan.sdk.util.IoUtils;
import com.evdavan.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends ApiRequests over HttpURLConnection. Every failure (no connection, an HTTP error status)
 * gives null, which ApiClient reads as a network error.
 */
class RequestSender {

    private static final String TAG = "Downloader";

    RequestSender(Context context) {
    }

    String send(ApiRequest request) {
        byte[] body = sendForBytes(request);
        // A null from sendForBytes passes through as null, so callers see one failure value for
        // both methods.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    byte[] sendForBytes(ApiRequest request) {
        String query = request.encodedParams();
        try {
            // Only method 0 is a GET; every other value is sent as a POST.
            boolean get = request.method == 0;
            String url = get && !query.isEmpty() ? request.url + (request.url.contains("?") ? "&" : "?") + query : request.url;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            // Headers are set before the POST branch, so for a POST the Content-Type set below
            // replaces any Content-Type the caller gave.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body stream is closed before readBody asks for the response code.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            return readBody(conn);
        } catch (IOException | IllegalArgumentException e) {
            Logger.log(TAG, "request failed: " + request.url, e);
            return null;
        }
    }

    String uploadFile(String url, Map<String, String> params, boolean needAddHeader, String paramName, String filePath) {
        // A missing or unreadable file throws here and ends in the null return below.
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            IoUtils.copyStream(in, data);
            // The part's filename is the last segment of the path, and its content type is always
            // application/octet-stream.
            return upload(url, params, paramName, new File(filePath).getName(), "application/octet-stream", data.toByteArray());
        } catch (IOException e) {
            Logger.log(TAG, "upload failed: " + url, e);
            return null;
        }
    }

    /**
     * A multipart/form-data POST: the parameters as text fields, then the file under fieldName.
     */
    String upload(String url, Map<String, String> params, String fieldName, String fileName, String mimeType, byte[] data) {
        // The boundary is the millisecond clock appended to a fixed prefix, so two uploads started
        // in different milliseconds get different boundaries.
        String boundary = "----evdavan" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Parameters with a null value are left out of the body entirely.
                    if (entry.getValue() != null) {
                        text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                                .append(entry.getKey()).append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
                    }
                }
                text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fieldName)
                        .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(mimeType).append("\r\n\r\n");
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                out.write(data);
                // The closing boundary ends with "--", which marks the last part.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            byte[] body = readBody(conn);
            return body == null ? null : new String(body, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            Logger.log(TAG, "upload failed: " + url, e);
            return null;
        }
    }

    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        // Any status other than 200 gives null, including other success codes such as 201 or 204.
        // getResponseCode sends the request if it has not been sent yet and may throw, which the
        // callers catch.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copyStream(in, out);
            return out.toByteArray();
        }
    }
}
