package com.umeng.fb.d;

import com.umeng.fb.d_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the feedback service's conversation, a library that no registry serves. It
 * stands in for the service with files in its folder: conversation.json keeps every reply,
 * a sync appends the user's pending replies to outbox.txt and takes each line of inbox.txt (which
 * the developer writes) as a reply of the developer's.
 */
public class a {

    private final File directory;
    private final List<m> replies = new ArrayList<m>();

    public a(File directory) {
        this.directory = directory;
        try {
            JSONArray array = new JSONArray(read("conversation.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                replies.add(new m(o.getString("content"), o.getString("type"), o.getLong("time"),
                        o.getString("status")));
            }
        } catch (IOException | JSONException e) {
            // no conversation yet
        }
    }

    /**
     * @return every reply, oldest first
     */
    public List<m> a() {
        return replies;
    }

    /**
     * Adds a reply of the user's, not sent yet.
     */
    public void a(String content) {
        replies.add(new m(content, "user_reply", System.currentTimeMillis(), "not_sent"));
        save();
    }

    /**
     * Sends the pending user replies, takes in the developer's, and tells the listener of both.
     */
    public void a(d_2 listener) {
        List<m> received = new ArrayList<m>();
        List<m> sent = new ArrayList<m>();
        try {
            for (String line : read("inbox.txt").split("\n")) {
                if (line.trim().length() > 0)
                    received.add(new m(line.trim(), "dev_reply", System.currentTimeMillis(), "sent"));
            }
            new File(directory, "inbox.txt").delete();
        } catch (IOException e) {
            // nothing received
        }
        replies.addAll(received);
        for (m reply : replies) {
            if ("not_sent".equals(reply.g)) {
                reply.g = "sending";
                if (write("outbox.txt", reply.a + "\n", true)) {
                    reply.g = "sent";
                    sent.add(reply);
                } else {
                    reply.g = "not_sent";
                }
            }
        }
        save();
        if (listener != null) {
            listener.a(received);
            listener.b(sent);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (m reply : replies) {
                array.put(new JSONObject().put("content", reply.a).put("type", reply.c)
                        .put("time", reply.f).put("status", reply.g));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write("conversation.json", array.toString(), false);
    }

    private String read(String name) throws IOException {
        InputStream in = new FileInputStream(new File(directory, name));
        try {
            byte[] data = new byte[(int) new File(directory, name).length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    private boolean write(String name, String text, boolean append) {
        directory.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(directory, name), append);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
