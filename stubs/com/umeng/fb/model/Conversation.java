// Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.model.Conversation). There is no
// feedback server: the conversation is kept on the device (shared preferences "umeng_fb"), the
// user's replies are stored as they are written, and a sync hands the unsent user replies to the
// listener as sent and finds no new developer reply.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private static final String PREFS = "umeng_fb";
    private static final String KEY_REPLIES = "default_conversation";
    private static final String KEY_SENT = "sent_count";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<>();

    private Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Conversation load(Context context) {
        Conversation c = new Conversation(context);
        try {
            JSONArray arr = new JSONArray(c.prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                c.replies.add(new Reply(o.optString("content"), o.optString("reply_id"),
                        o.optString("type"), o.optLong("created_at")));
            }
        } catch (JSONException e) {
            c.replies.clear();
        }
        return c;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addReply(Reply reply) {
        replies.add(reply);
        save();
    }

    public void addUserReply(String content) {
        addReply(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
                System.currentTimeMillis()));
    }

    /** Reports, on the main thread, the user replies not yet handed over, and no developer reply. */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<>();
        int done = prefs.getInt(KEY_SENT, 0);
        int userCount = 0;
        for (Reply r : replies) {
            if (Reply.TYPE_USER_REPLY.equals(r.type) && userCount++ >= done) {
                sent.add(r);
            }
        }
        prefs.edit().putInt(KEY_SENT, userCount).apply();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(Collections.<Reply>emptyList());
            }
        });
    }

    private void save() {
        JSONArray arr = new JSONArray();
        try {
            for (Reply r : replies) {
                arr.put(new JSONObject().put("content", r.content).put("reply_id", r.reply_id)
                        .put("type", r.type).put("created_at", r.created_at));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_REPLIES, arr.toString()).apply();
    }
}
