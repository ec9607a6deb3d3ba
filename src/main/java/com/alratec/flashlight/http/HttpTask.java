package com.alratec.flashlight.http;

import android.os.AsyncTask;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a single GET or POST on the background thread and reports results to an optional listener
 * on the UI thread.
 */
public class HttpTask extends AsyncTask {


    @Nullable private HttpRequestListener listener;
    private Object[] params;
    private int timeout;

    /**
     * Returns null if str is not valid JSON. The fallback messages use single quotes, which
     * org.json parses without complaint.
     */
    private static HttpJSONData parseJson(String str) {

        HttpJSONData httpResultData = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            httpResultData = new HttpJSONData();
            httpResultData.setStatus(jsonObject.optInt("status"));
            httpResultData.setResult(jsonObject.optJSONObject("result"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return httpResultData;

    }

    /**
     * The URL is returned as given; data is not appended to it.
     */
    private String buildUrl(String path, Map<String, String> data) {

        return path;
    }


    /**
     * A non-null params map sends a POST, a null one sends a GET. Any failure still yields a
     * status/errormsg object instead of an exception.
     */
    @Nullable
    private HttpJSONData fetchData(String url, @Nullable Map<String, String> params) {
        BufferedReader reader = null;
        InputStream stream = null;

        HttpRequest httpRequest = new HttpRequest(url, null);
        // A timeout of 0 means no value was set, so the request keeps its own default.
        if (timeout != 0) {
            httpRequest.setTimeout(timeout);
        }
        httpRequest.setTask(this);

        HttpResponse httpResponse = null;
        HttpJSONData jsonData = null;
        try {

            // ----------------------------------------------tag: exec request--------------------------------------------start
            if (params != null) {
                httpRequest.post(params);
            } else {
                httpRequest.get();
            }
            jsonData = new HttpJSONData();
            // tag: exec request--------------------------------------------end

            // tag: read response----------------------------------start
            httpResponse = httpRequest.getResponse();
            LongLogger.logLongMessage("response code is  = " + httpResponse.getStatusCode());
            int statusCode = httpResponse.getStatusCode();
            // The status code here is either the real HTTP code or 408/404 set by HttpRequest
            // after its retries ran out.
            switch (statusCode) {
                case 200:
                    stream = httpResponse.getStream();
                    reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }
                    // Only a 200 body is parsed. Text that is not a JSON object throws
                    // JSONException and falls back to the 404 error object.
                    JSONObject json = new JSONObject(builder.toString());

                    jsonData.setStatus(statusCode);
                    jsonData.setResult(json);

                    break;
                case 301:// 301重定向
                case 302:// 302重定向
                case 404:// 404
                    jsonData = parseJson("{'status':404,'result':{'errormsg':'\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e'}}");
                    break;
                // A gateway timeout is reported to callers the same way as a client timeout.
                case 504:// 网关超时
                case 408:// request timeout
                    jsonData = parseJson("{'status':408,'result':{'errormsg':'\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5'}}");
                    break;
                default:
                    jsonData = parseJson("{'status':404,'result':{'errormsg':'\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e'}}");
                    break;
            }
            // tag: read response -------------------------------------------------end
        } catch (IOException e) {
            jsonData = parseJson("{'status':404,'result':{'errormsg':'\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e'}}");
            if (!(e instanceof InterruptedIOException)) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            jsonData = parseJson("{'status':404,'result':{'errormsg':'\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e'}}");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // HttpRequest keeps the connection of its last attempt in the response.
            if (httpResponse != null) {
                HttpURLConnection connection = httpResponse.getConnection();
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return jsonData;
    }

    @NonNull
    public HttpTask setListener(HttpRequestListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * deliver result to ui thread
     *
     * @param httpResultData data from server
     */
    protected void deliverResult(HttpJSONData httpResultData) {
        // Passes the result to the listener, which may be null; a null listener means the result
        // is dropped.
        super.onPostExecute(httpResultData);
        LongLogger.logLongMessage("onPostExecute mHttpRequestListener = " + this.listener);
        HttpRequestListener listener = this.listener;
        LongLogger.logLongMessage("onPostExecute listener = " + listener);
        if (null != listener) {
            listener.onResult(httpResultData);
        }
    }

    protected void deliverProgress(Integer... values) {
        super.onProgressUpdate(values);
        HttpRequestListener listener = this.listener;
        if (null != listener) {
            // Only the first value is passed on, so at least one value must be given.
            listener.onProgress(values[0]);
        }
    }

    public void setParams(Object... objects) {
        this.params = objects;
    }

    /**
     * Runs the request on the background thread. The first argument is the url,
     * the optional second one the post params; without params a GET is sent.
     *
     * @param args The parameters of the task.
     * @return the parsed response, or null when no arguments were given
     */
    @Nullable
    protected HttpJSONData runRequest(@Nullable Object... args) {
        HttpJSONData httpResultData = null;
        // A null or empty args array returns null. args[0] must be a String and args[1], if
        // present, a Map; otherwise the casts throw.
        if(null != args){
            String path = (String) args[0];
            Map<String,String> data = args.length > 1 ? (Map<String, String>) args[1] : null;
            String url = buildUrl(path,data);

            LongLogger.logLongMessage("url = "+url);
            LongLogger.logLongMessage("post params = " + data);
            httpResultData =  fetchData(url,data);
        }
        return httpResultData;

    }

    /**
     * The listener is cleared after this call, so onCancelled reaches it no more than once.
     */
    protected void deliverCancel(HttpJSONData data) {
        HttpRequestListener listener = this.listener;
        if (null != listener) {
            listener.onCancelled(data);
        }
        this.listener = null;
    }

    /**
     * Runs on the UI thread before {@link #runRequest}.
     *
     * @see #onPostExecute(Object)
     * @see #runRequest(Object...)
     */
    @Override
    @CallSuper
    protected void onPreExecute() {
        HttpRequestListener listener = this.listener;
        if (null != listener) {
            listener.onStart();
        }

    }

    /**
     * <p>Runs on the UI thread after {@link #runRequest(Object[])}. The
     * specified result is the value returned by {@link #runRequest(Object[])}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param o The result of the operation computed by {@link #runRequest(Object[])}.
     * @see #onPreExecute
     * @see #runRequest(Object...)
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Object o) {
        deliverResult((HttpJSONData) o);
    }

    /**
     * Drops the listener when the task is cancelled.
     *
     * @see #onCancelled(Object)
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    @Override
    protected void onCancelled() {
        // Once the listener is cleared, deliverCancel finds none and onCancelled(data) is not
        // called on it.
        this.listener = null;
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #runRequest(Object[])} has finished; passes the result to the listener.</p>
     *
     * @param o The result, if any, computed in
     *               {@link #runRequest(Object[])}, can be null
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    @Override
    @SuppressWarnings(value = "unchecked")
    protected void onCancelled(Object o) {
        deliverCancel((HttpJSONData) o);
    }


    @Nullable
    @Override
    protected Object doInBackground(@Nullable Object[] args) {
        return runRequest(args);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Assumes progress is always published as Integer values.
        @SuppressWarnings(value =
                "unchecked") Integer[] integers = (Integer[]) values;
        deliverProgress(integers);
    }


}
