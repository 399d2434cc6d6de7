/*
 * Runs one blocking HTTP GET or POST through HttpURLConnection and wraps the result in an
 * HttpResponse. Both entry points pass into execute, which handles the parameters by method: for
 * GET it appends them to the URL, and for POST it writes them as a form body. It copies the
 * request headers, and it reads the body as UTF-8 only when the caller waits for the result. Any
 * exception is logged and turned into a response with a null body. The connection is disconnected
 * in the finally block whenever it was opened.
 */
package com.ga.g.sdk.http;

import com.ga.g.sdk.m.p.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * description : http请求执行, a failed request gives a response with a null body
 */

final class HttpExecutor {
    private static final String TAG = "HttpExecutor";

    static HttpResponse executeGet(HttpRequest request, boolean waitForResult) {
        return execute(request, false, waitForResult);
    }

    static HttpResponse executePost(HttpRequest request, boolean waitForResult) {
        return execute(request, true, waitForResult);
    }

    private static HttpResponse execute(HttpRequest request, boolean isByPost, boolean waitForResult) {
        HttpURLConnection connection = null;
        try {
            request.logRequest();
            String url = request.getUrl();
            String params = request.encodeParams();
            if (!isByPost && params.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (isByPost) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status, so the request goes out
            // even when the body is not read below.
            Logger.debug(TAG, "response code " + connection.getResponseCode());
            // A caller that does not wait gets a null body, the same as on failure, so a null body
            // alone does not show that the request failed.
            if (!waitForResult) {
                return new HttpResponse(null);
            }
            // throws on an error status
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1. Decoding happens only
            // after the whole body is buffered, so a multi-byte UTF-8 character split across
            // chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new HttpResponse(body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.info(TAG, "request failed " + e);
            return new HttpResponse(null);
        } finally {
            // The connection is still null if building or opening the URL threw, for example on a
            // malformed URL.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
