/*
 * Holds one request's URL, method, parameters, headers and timeouts until a sender uses them;
 * encodedParams turns the parameters into the text for the query string or form body.
 */
package com.evdavan.sdk.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: method 0 is GET with the parameters in the query string, method 1 is POST
 * with them as a form body. setHeaders gives the extra HTTP headers.
 */
class ApiRequest {

    interface ParamEncoder {
        String encode(Map<String, String> params);
    }

    final String url;
    final short method;
    private final Map<String, String> params;
    /**
     * Starts as an empty map; setHeaders replaces the map itself and does not merge.
     */
    Map<String, String> headers = new HashMap<>();
    private ParamEncoder paramEncoder;
    /**
     * Both timeouts start at 15000 until the setters change them.
     */
    int connectTimeout = 15000;
    int readTimeout = 15000;

    ApiRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        // The map is stored as given, so the caller's later changes show up in encodedParams.
        this.params = params;
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    void setParamEncoder(ParamEncoder paramEncoder) {
        this.paramEncoder = paramEncoder;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * The parameters as "k=v&k2=v2"; without an encoder, null values are left out.
     */
    String encodedParams() {
        // A null map yields an empty string rather than an exception.
        if (params == null) {
            return "";
        }
        if (paramEncoder != null) {
            // A custom encoder takes over completely, including how null values are handled.
            return paramEncoder.encode(params);
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A skipped null also skips its separator. For example, a=1, b=null and c="x y"
                // give a=1&c=x+y, in the map's iteration order; keys are not encoded.
                if (entry.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this wrap only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
