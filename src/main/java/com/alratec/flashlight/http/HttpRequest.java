/*
 * Sends one GET or POST over HttpURLConnection and stores the status code, content type and body
 * stream in an HttpResponse. Each attempt calls prepareConnection, which opens a fresh connection,
 * applies timeouts and headers, and records it in the response. It then sends the request and
 * calls readResponse. get and post try up to retryCount times, and the caller reads the outcome
 * through getResponse once the call returns.
 */
package com.alratec.flashlight.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpRequest {


    private HttpResponse response;
    /**
     * Milliseconds, used as both the connect and the read timeout of every attempt.
     */
    private int timeout = 30000;
    /**
     * Total attempts, not extra retries after the first: 3 means at most three connections.
     */
    private int retryCount = 3;
    /**
     * Replaced on each attempt; prepareConnection disconnects the previous one first.
     */
    private HttpURLConnection connection;
    private String url;
    private Map<String, String> headers;
    /**
     * Parsed from the url in the constructor and sent as the Host header on every attempt.
     */
    private String host;

    public HttpRequest(String url, Map<String, String> headers) {
        this(url, headers, null);
    }

    private HttpTask task;

    public HttpRequest(String url, Map<String, String> headers, String host) {
        this.response = new HttpResponse();
        this.url = url;
        this.headers = headers;

        try {
            URL parsedUrl = new URL(url);
            this.host = parsedUrl.getHost();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only http and https URLs are opened; any other scheme, and any IOException from parsing or
     * opening, surfaces as HttpsRequestException.
     */
    private void openConnection(String url) throws HttpsRequestException {
        try {
            final URL urlObject = new URL(url);
            switch (urlObject.getProtocol()) {
                case "http":
                case "https":
                    connection = (HttpURLConnection) urlObject.openConnection();
                    break;
                default:
                    throw new HttpsRequestException("not support protocol");

            }

        } catch (IOException e) {
            throw new HttpsRequestException(e.getMessage());
        }
    }

    /**
     * A non-empty "json" entry is sent verbatim and all other entries are ignored. Otherwise
     * entries become URL-encoded key=value pairs joined by '&', in map iteration order, with null
     * or empty values left empty. For example, {a=1, b=x y} gives "a=1&b=x+y". Null params give an
     * empty string.
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder paramsStr = new StringBuilder();
        if (null != params) {
            // True only before the first pair, so '&' goes between pairs and never in front.
            boolean hasParams = true;
            if (!TextUtils.isEmpty(params.get("json"))) {
                Log.e("json", params.get("json"));
                paramsStr.append(params.get("json"));
            } else {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (!hasParams) {
                        paramsStr.append('&');
                    }
                    String key = param.getKey();
                    String val = param.getValue();
                    paramsStr.append(URLEncoder.encode(key)).append('=').append(TextUtils.isEmpty(val) ? "" : URLEncoder.encode(val));
                    hasParams = false;
                }
            }
        }
        return paramsStr.toString();
    }

    /**
     * Caller headers replace the defaults entirely, because Charset and Accept-Encoding are set
     * only when no headers are given. Host is set last, so it replaces any Host entry from the
     * map.
     */
    private void setHeaders() {
        if (null != this.headers && this.headers.size() > 0) {
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                this.connection.setRequestProperty(key, value);
            }
        } else {
            setDefaultHeaders();
        }
        this.connection.setRequestProperty("Host", host);
        // Asks the server to close the connection after the response instead of keeping it alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            connection.setRequestProperty("Connection", "close");
        }
    }

    private void configureTimeouts() {
        int timeout = this.getTimeout();
        this.connection.setDoInput(true);
        // 读超时
        this.connection.setReadTimeout(timeout);
        // 连接超时
        this.connection.setConnectTimeout(timeout);

    }

    /**
     * Must run after connect and, for POST, after the body is written, because getResponseCode
     * waits for the server's reply.
     */
    private void readResponse() throws IOException {
        int statusCode;
        String contentType;
        String contentEncoding;

        statusCode = connection.getResponseCode();
        contentType = connection.getContentType();
        contentEncoding = connection.getContentEncoding();

        this.response.setStatusCode(statusCode);
        this.response.setContentType(contentType);
        // An error status has no input stream; its body, if any, comes in the error stream.
        if (statusCode >= 400) {
            this.response.setStream(connection.getErrorStream());
            return;
        }

        InputStream stream;
        // "gzip" and "deflate" are unwrapped; any other encoding is handed over as it comes.
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            InputStream rawStream = connection.getInputStream();
            // Guards GZIPInputStream against a missing stream; in that case the response holds
            // null.
            if (rawStream != null) {
                stream = new GZIPInputStream(rawStream);
            } else {
                stream = rawStream;
            }
        } else if (contentEncoding != null && contentEncoding.equals("deflate")) {
            stream = new InflaterInputStream(connection.getInputStream());
        } else {
            stream = connection.getInputStream();
        }
        this.response.setStream(stream);
    }

    private void setDefaultHeaders() {
        this.connection.setRequestProperty("Charset", "UTF-8");
        // Advertises only the two encodings that readResponse unwraps.
        this.connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
    }

    /**
     * Timeouts and headers can only be set before connect, so this runs first in every attempt.
     */
    private void prepareConnection() throws HttpsRequestException {
        // A retry lets go of the failed attempt's connection; HttpTask disconnects the last one.
        if (connection != null) {
            connection.disconnect();
        }
        openConnection(this.url);
        this.response.connection = connection;
        configureTimeouts();
        setHeaders();
    }

    private int getTimeout() {
        return timeout;
    }

    public void get() {

        // The loop ends on the first response read, even an error status, because readResponse
        // throws only on I/O failure.
        for (int i = 0; i < this.retryCount; i++) {
            try {
                prepareConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.connect();

                readResponse();
                break;
            } catch (IOException e) {

                // A socket timeout records 408 and tries again. Any other interruption stops at
                // once and keeps the status an earlier attempt set, which is 0 if it happens on
                // the first attempt.
                if (e instanceof InterruptedIOException) {
                    if (e instanceof SocketTimeoutException) {
                        e.printStackTrace();
                        this.response.setStatusCode(408);
                    } else {
                        LongLogger.logLongMessage("IIIIIIIIIIIIIIIIIIIIIIIIInterruptedIOException, get method= get url=" + this.url);
                        break;
                    }
                } else {
                    e.printStackTrace();
                    // Other I/O failures are recorded as 404 and retried. After three failures the
                    // response has status 404 and a null stream.
                    this.response.setStatusCode(404);
                }

            }
        }


    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTask(HttpTask httpTask) {
        this.task = httpTask;
    }

    /**
     * Follows the same retry rules as get. The body is built once before the loop, so every
     * attempt sends identical bytes.
     */
    public void post(Map<String, String> params) {

        PrintWriter outWriter = null;
        final String query = buildQuery(params);
        for (int i = 0; i < this.retryCount; i++) {
            try {

                prepareConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The length is the UTF-8 byte count, matching the writer's encoding. A character
                // count would differ for non-ASCII text: "é" is one char but two bytes.
                connection.setFixedLengthStreamingMode(query.getBytes("UTF-8").length);
                connection.setRequestProperty("Content-Type", params != null && !TextUtils.isEmpty(params.get("json"))
                        ? "application/json" : "application/x-www-form-urlencoded");
                connection.connect();

                outWriter = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                outWriter.print(query);
                // Closing flushes all the fixed-length bytes to the connection before readResponse
                // asks for the status.
                outWriter.close();

                readResponse();
                break;
            } catch (IOException e) {
                if (e instanceof InterruptedIOException) {
                    if (e instanceof SocketTimeoutException) {
                        e.printStackTrace();
                        this.response.setStatusCode(408);
                    } else {
                        LongLogger.logLongMessage("IIIIIIIIIIIIIIIIIIIIIIIIInterruptedIOException, post method=post url=" + this.url);
                        break;
                    }
                } else {
                    e.printStackTrace();
                    this.response.setStatusCode(404);
                }

            } finally {
                // Covers an exception thrown between creating the writer and the close above. A
                // second close of a PrintWriter has no effect.
                if (outWriter != null) {
                    try {
                        outWriter.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Reflects only the last attempt. The caller closes its stream and disconnects getConnection
     * when done, as HttpTask does.
     */
    public HttpResponse getResponse() {
        return this.response;
    }
}
