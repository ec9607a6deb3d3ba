package com.alratec.flashlight.http;

/**
 * callbacks of a {@link HttpTask}
 *
 */

public interface HttpRequestListener {

    /**
     * call when request is admitted
     */
    void onStart();

    /**
     * call to indicate current progress
     * @param percent
     */
    void onProgress(int percent);

    /**
     * coming json data from server
     * @param httpResultData
     */
    void onResult(HttpJSONData httpResultData);

    /**
     * call when task is cancelled
     * @param data data from server;
     */
    void onCancelled(HttpJSONData data);
}
