/*
 * No-op HttpRequestListener, so a caller can subscribe to HttpTask without handling the start,
 * progress, result or cancel callbacks.
 */
package com.alratec.flashlight.http;

/**
 * implements all methods as empty
 */

public class EmptyHttpRequestListener implements HttpRequestListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onResult(HttpJSONData httpResultData) {

    }

    @Override
    public void onCancelled(HttpJSONData data) {

    }
}
