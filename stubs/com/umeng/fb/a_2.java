package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.d.a;

import java.io.File;

/**
 * Replacement for the feedback service's agent, a library that no registry serves: it keeps this
 * device's conversation in files on the device (see d.a). Only the members CustomActivity calls.
 */
public class a_2 {

    private final File directory;
    private a conversation;

    public a_2(Context context) {
        directory = new File(context.getFilesDir(), "feedback");
    }

    /**
     * Makes the folder that holds the conversation.
     */
    public void d() {
        directory.mkdirs();
    }

    /**
     * Loads the conversation kept in that folder.
     */
    public void e() {
        conversation = new a(directory);
    }

    /**
     * @return this device's conversation
     */
    public a b() {
        if (conversation == null)
            e();
        return conversation;
    }
}
