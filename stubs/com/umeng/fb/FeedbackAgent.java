// Stand-in for the Umeng feedback SDK entry point (com.umeng.fb.FeedbackAgent): the default
// conversation is kept on the device (see Conversation).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return Conversation.load(context);
    }
}
