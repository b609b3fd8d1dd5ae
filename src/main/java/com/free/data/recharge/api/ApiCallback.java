/*
 * Receives the reply body of each ApiRequest call, one call per request.
 */
package com.free.data.recharge.api;

/**
 * Answer of an ApiRequest, delivered on the main thread: the response body, or null when the
 * request failed (no connection, I/O error or HTTP status 400 and above).
 */
public interface ApiCallback {
    void onResponse(String response);
}
