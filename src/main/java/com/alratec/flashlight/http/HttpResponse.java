/*
 * Holds one request's outcome, filled in by HttpRequest: its status code, content type, body
 * stream and the connection it came from.
 */
package com.alratec.flashlight.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

    int statusCode;
    InputStream stream;
    String contentType;
    /**
     * Set directly by HttpRequest on each attempt, so the caller can disconnect it afterwards.
     */
    HttpURLConnection connection;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public InputStream getStream() {
        return this.stream;

    }

    public HttpURLConnection getConnection() {
        return this.connection;
    }

}
