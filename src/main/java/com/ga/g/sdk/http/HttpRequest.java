/*
 * Holds the target URL, an optional parameter map and optional headers for one HTTP call, and
 * turns the parameters into a URL-encoded query string. Headers are attached through a chained
 * setter after construction, while the URL, headers and encoded parameters are readable only from
 * classes in the same package.
 */
package com.ga.g.sdk.http;

import com.ga.g.sdk.m.p.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * description : http请求封装
 */

public final class HttpRequest {
    private final String TAG = "HTTPRequest";
    private String url;
    private Map<String, Object> params;
    private String encoding = "UTF-8";
    private Map<String, String> headers;
    public HttpRequest(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }


    public HttpRequest setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }


    String getUrl() {
        return url;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Builds "key=value" pairs joined by '&'. Keys are appended as they are, while values go
     * through URLEncoder as UTF-8, and a null value becomes empty. For example {a=1, b=x y} gives
     * "a=1&b=x+y", in the map's iteration order. A null or empty map returns "".
     */
    String encodeParams() {
        StringBuilder requestParams = null;
        if (params != null && params.size() > 0) {
            requestParams = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.append(entry.getKey());
                requestParams.append("=");
                try {
                    Object value = entry.getValue();
                    requestParams.append(URLEncoder.encode(value != null ? value.toString() : "", encoding));
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the value is dropped and the pair stays as "key=".
                    e.printStackTrace();
                }
                // A '&' follows every pair, and the last one is removed after the loop.
                requestParams.append("&");
            }
            //delete last &
            requestParams.deleteCharAt(requestParams.length() - 1);
            return requestParams.toString();
        }
        return "";
    }

    public void logRequest() {
        // Logging only: the encoded parameters are shown beside the URL and are not added to it.
        Logger.debug(TAG, String.format("request is %s ? %s", url, encodeParams()));
    }
}
