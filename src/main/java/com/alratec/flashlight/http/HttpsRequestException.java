package com.alratec.flashlight.http;

import java.io.IOException;

/**
 * Subclass of IOException, so existing IOException handlers also catch it.
 */
public class HttpsRequestException extends IOException {
    public HttpsRequestException() {
    }

    /**
     * Constructs a new HttpsRequestException with the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public HttpsRequestException(String detailMessage) {
        super(detailMessage);
    }
}
