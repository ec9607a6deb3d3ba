/*
 * Static helpers for an Activity's screen brightness and status bar, and for moving text through
 * streams. readStream drains an InputStream into a String, and writeString encodes a String as
 * UTF-8 into an OutputStream; both close their streams through closeQuietly, so a failing close
 * only prints a stack trace. setStatusBarColor uses getStatusBarHeight to size a colored view,
 * which it places over the status bar area on systems older than Lollipop or reuses on later
 * calls.
 */
package com.alratec.flashlight.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Various Android utility methods.
 *
 */
public class AndroidUtils {

    private static final Map<View, SparseArray<WeakReference<Object>>> viewTags =
            Collections.synchronizedMap(new WeakHashMap<View, SparseArray<WeakReference<Object>>>());

    public static int getScreenBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        // Fallback returned when the system has no brightness setting; the stored system value is
        // on the 0–255 scale.
        int result = 125;
        try {
            result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return result;
    }

    /**
     * Reads a stream.
     *
     * @param stream the stream. Will be closed when this method exits
     * @return the stream, as a {@link String}
     */
    @NonNull
    public static String readStream(@NonNull InputStream stream) {
        // Delegates with the UTF-8 encoding name taken from Xml.Encoding.
        return readStream(stream, Xml.Encoding.UTF_8.toString());
    }

    /**
     * Reads a stream.
     *
     * @param stream the stream. Will be closed when this method exits
     * @return the stream, as a {@link String}
     */
    @NonNull
    public static String readStream(@NonNull InputStream stream, String charset) {
        final ByteArrayOutputStream writer = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16384];

        try {
            // Reading stops once read returns 0 or -1, and each chunk is appended in order.
            for (int bytesRead; (bytesRead = stream.read(buffer)) > 0; ) {
                writer.write(buffer, 0, bytesRead);
            }
            // A null charset falls back to UTF-8, and an unknown charset name throws
            // UnsupportedEncodingException, which is caught below as an IOException.
            return new String(writer.toByteArray(), charset != null ? charset : Xml.Encoding.UTF_8.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the return inside the try, so the caller's stream
            // is always closed.
            closeQuietly(writer);
            closeQuietly(stream);
        }

        // Every caught failure ends here, so a failed read cannot be told apart from an empty
        // stream.
        return "";
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();

        // From Lollipop the window colors the bar itself, and none of the view work below is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else {
            // Works on the android.R.id.content frame, whose first child is the layout the
            // activity set, or the bar view a previous call inserted.
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            // With a translucent status bar the content draws beneath the bar, which is why it is
            // pushed down by the bar height and a colored view fills the gap.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight(activity);
            View contentChild = decorView.getChildAt(0);
            if (contentChild != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
                // The guard keeps repeated calls from adding the margin twice: it skips a child
                // already pushed down at least the bar height, and the inserted bar view, whose
                // own height equals the bar height. The cast requires the child's layout params to
                // be FrameLayout params.
                if (lp != null && lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                    ViewCompat.setFitsSystemWindows(contentChild, false);
                    lp.topMargin += statusBarHeight;
                    contentChild.setLayoutParams(lp);
                }
            }

            // After the first call the inserted bar view sits at index 0. For a bar height of 63
            // px, a first child whose height is 63 only gets its color changed; otherwise a new
            // full-width view of height 63 is inserted at index 0.
            View statusBarView = decorView.getChildAt(0);

            if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == statusBarHeight) {
                statusBarView.setBackgroundColor(color);
            } else {
                statusBarView = new View(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
                statusBarView.setBackgroundColor(color);
                decorView.addView(statusBarView, 0, lp);
            }
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        // A null closeable does nothing; any Throwable from close is printed and swallowed.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean writeString(@Nullable String str, @NonNull OutputStream os) {
        // True only once every UTF-8 byte has been written. The stream is closed on both success
        // and failure, but a null string writes nothing, returns false and leaves the stream open.
        boolean succeeded = false;
        if (str != null) {
            try {
                byte[] utf8Bytes = str.getBytes("UTF-8");
                os.write(utf8Bytes);
                succeeded = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(os);
            }
        }
        return succeeded;
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform's own status bar dimension by name. getIdentifier returns 0 when
        // it is missing, and the height then stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
