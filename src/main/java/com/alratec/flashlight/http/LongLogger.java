/*
 * Logs a message under one fixed tag, cutting text longer than 1024 characters into 1024-character
 * pieces, one log call each.
 */
package com.alratec.flashlight.http;

import android.support.annotation.NonNull;
import android.util.Log;

public class LongLogger {
    public static void logLongMessage(@NonNull String msg) {
        int segmentSize = 1024;

        if (msg.length() > segmentSize) {
            // Ceiling division. For example, 2500 characters gives 2 plus 1, so 3 pieces: 0 to
            // 1024, 1024 to 2048 and 2048 to 2500.
            int counts = msg.length() / segmentSize;
            if (msg.length() % segmentSize > 0) {
                counts += 1;
            }
            for (int index = 0; index < counts; index++) {
                // The last piece ends at the message length instead of a full segment boundary.
                if ((index + 1) * segmentSize >= msg.length()) {
                    Log.d("=====flashlight=====", msg.substring(index * segmentSize, msg.length()));
                } else {
                    Log.d("=====flashlight=====", msg.substring(index * segmentSize, (index + 1) * segmentSize));
                }
            }
        } else {
            Log.d("=====flashlight=====", msg);
        }
    }
}
