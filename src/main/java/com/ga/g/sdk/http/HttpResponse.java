/*
 * Immutable holder for a response body, which is null after a failed request or one whose result
 * was not awaited.
 */
package com.ga.g.sdk.http;

/**
 * description : http响应
 */

public final class HttpResponse {
    private final String body;

    HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
