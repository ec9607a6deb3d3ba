package com.umeng.fb.d;

/**
 * Replacement for the feedback service's reply, a library that no registry serves: one message of
 * the conversation.
 */
public class m {
    /** the text */
    public String a;
    /** "dev_reply" for the developer's replies, "user_reply" for the user's */
    public String c;
    /** when it was written, in milliseconds */
    public long f;
    /** "not_sent", "sending" or "sent" */
    public String g;

    public m(String content, String type, long time, String status) {
        a = content;
        c = type;
        f = time;
        g = status;
    }
}
