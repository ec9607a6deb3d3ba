/*
 * Raw AsyncTask that fetches a URL with GET on its background thread and writes the body to the
 * update file named by UpdateFiles. Progress is published as an {bytesSoFar, totalLength} Integer
 * pair after each read, and the Boolean outcome is returned as the task result.
 */
package com.alratec.flashlight.http;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alratec.flashlight.storage.UpdateFiles;
import com.alratec.flashlight.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadTask extends AsyncTask {
    /**
     * Both values are read once when the class loads and are shared by every task.
     */
    private static final String downloadDir = UpdateFiles.getDirectory();
    private static final String fileName = UpdateFiles.getFileName();

    /**
     * taskArgs[0] must be the URL string. Returns true for a 200 response with a positive
     * Content-Length once the body is copied to the update file. Other responses or an IO error
     * give false.
     */
    protected @NonNull Boolean downloadFile(Object... taskArgs) {
        String url = (String) taskArgs[0];
        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        Log.d("DownloadTask", "down url = " + url);
        try {
            URL parsedUrl = new URL(url);
            conn = (HttpURLConnection) parsedUrl.openConnection();
            conn.setRequestMethod("GET");
            // Asking for an uncompressed body makes Content-Length match the bytes actually read,
            // so the progress totals line up.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Connecting gives up after 5000 ms.
            conn.setConnectTimeout(5 * 1000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.e("htmltest", "conn.getResponseCode() == 200");
                int length = conn.getContentLength();
                // getContentLength gives -1 when the length is unknown, as with a chunked
                // response; that case returns false and writes nothing.
                if (length > 0) {
                    inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        File file = new File(downloadDir, fileName);
                        // An existing file is reused; FileOutputStream then truncates it, so an
                        // earlier download is overwritten.
                        if (!file.exists()) {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        // A running byte total. For example, a 3000-byte body read in full chunks
                        // reports 1024, 2048 and then 3000, each against 3000.
                        int count = 0;
                        while ((ch = inputStream.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                            count += ch;
                            publishProgress(new Integer[]{count, length});
                        }
                        // The installer, another app, reads the file from this app's own folder.
                        file.setReadable(true, false);
                    }
                    if (fos != null) {
                        fos.flush();
                    }
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both streams and disconnects on every path, including the
            // early return true.
            AndroidUtils.closeQuietly(fos);
            AndroidUtils.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a non-200 response, a non-positive length or a caught exception.
        return false;
    }

    @Override
    @NonNull
    protected Object doInBackground(Object[] params) {
        // The Boolean from downloadFile is returned boxed as the task's Object result.
        return downloadFile(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
