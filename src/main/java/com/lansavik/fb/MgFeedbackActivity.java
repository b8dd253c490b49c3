/*
 * Runs a feedback conversation screen: it loads the default conversation, seeds an empty one with
 * a welcome reply, and lists it through FeedbackAdapter. Syncs start on create, on a new intent,
 * on a feed_back_reply broadcast and after each sent reply; received developer replies post a
 * message to the handler, which refreshes the list and scrolls to the end. The static class name
 * set by start becomes the target of the FAQ row, and an ad banner is added when that module is
 * present.
 */
package com.lansavik.fb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class MgFeedbackActivity extends MajorActivity implements View.OnClickListener {

	private Button sendButton;

	private EditText replyInput;

	private RecyclerView replyList;

	private RelativeLayout faqLayout;

	private LinearLayoutManager layoutManager;

	/**
	 * Static, so the value from start reaches the new instance and is shared by all instances;
	 * null makes the FAQ row do nothing.
	 */
	private static String targetClassName;
	
	private Conversation conversation;
	
	private FeedbackAdapter adapter;
	
	private FeedbackReplyReceiver replyReceiver;

	private String errorMessage;

	public static void start(Context context, String classname) {
		MgFeedbackActivity.targetClassName = classname;
		Intent intent = new Intent(context, MgFeedbackActivity.class);
		// No extras are put on the intent, so the error_msg extra read in onCreate is absent on
		// this path.
		context.startActivity(intent);
	}

	@Override
	public boolean shouldShowHomeAsUp() {
		return true;
	}

	@Override
	protected void onInitView() {
		setContentView(R.layout.activity_conversation);
		sendButton = (Button) findViewById(R.id.fb_send);
		replyInput = (EditText) findViewById(R.id.fb_reply_content);
		replyInput.requestFocus();
		replyList = (RecyclerView) findViewById(R.id.fb_reply_list);
		layoutManager = new LinearLayoutManager(this);
		replyList.setLayoutManager(layoutManager);
		faqLayout = (RelativeLayout) findViewById(R.id.rela_faqguid);
		bindListeners();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeedbackAgent agent = new FeedbackAgent(this);
        //回复默认第一条
		conversation = agent.getDefaultConversation();
		List<Reply> replyList = conversation.getReplyList();
		// The local welcome reply is typed dev_reply so it shows on the developer side; a null
		// list is left untouched.
		if (null != replyList && replyList.isEmpty()) {
			Reply reply = new Reply(getString(R.string.lock_feedback_info),"", "dev_reply", System.currentTimeMillis());
			conversation.addReply(reply);
		}
        adapter = new FeedbackAdapter(this, conversation);
		this.replyList.setAdapter(adapter);
		
        syncConversation();

        replyReceiver = new FeedbackReplyReceiver();
        IntentFilter filter = new IntentFilter("feed_back_reply");
        // Unregistered in onDestroy; any broadcast with this action starts a sync.
        registerReceiver(replyReceiver, filter);

        errorMessage = getIntent().getStringExtra("error_msg");
        if (!TextUtils.isEmpty(errorMessage)){
            // The text is wrapped in # marks and later prefixed to each sent reply.
            errorMessage = "#"+errorMessage+"#" ;
        }

		AdProvider provider = ModuleInjector.getModule("cads",AdProvider.class);
		if(provider != null){
			AdBanner adBanner = provider.createCard(activity,"AD_SLOT_ID", -1, 1);
			if (adBanner != null) {
				adBanner.bindView(findViewById(R.id.ad_container));
			}
		}
	}

	private void bindListeners() {
		sendButton.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		syncConversation();
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			String s = replyInput.getText().toString();
			replyInput.getEditableText().clear();
			if (!TextUtils.isEmpty(s)) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    // errorMessage is never cleared, so every reply sent from this screen carries
                    // the colored prefix and line break.
                    s="<font color=\"#3F5CA8\">"+errorMessage+"</font> <br> " + s;
                }
				conversation.addUserReply(s);
                // The handler ignores what, so this refreshes and scrolls after 100 ms whatever
                // the sync result is, showing the new user reply.
                handler.sendEmptyMessageDelayed(1025,100);
				syncConversation();
			}
		} else if (v == faqLayout && targetClassName != null) {
			try {
				// An unknown class name only prints a stack trace.
				Intent intent = new Intent(this, Class.forName(targetClassName));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void syncConversation() {
		if(conversation != null){
			conversation.sync(new SyncListener() {
				@Override
				public void onSendUserReply(List<Reply> arg0) {
				}

				@Override
				public void onReceiveDevReply(List<Reply> arg0) {
					// Only received developer replies trigger a refresh; sent replies rely on the
					// delayed message from onClick.
					if(arg0 != null && arg0.size() >= 1){
						handler.sendMessage(new Message());
					}
				}});
		}
	}

    /**
     * Created as a field initializer while the activity is constructed, so its messages are
     * handled on that thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Refreshes the whole list, then scrolls to the newest reply.
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only messages with what 1025 are removed here.
        if (handler != null) {
            handler.removeMessages(1025);
        }
        unregisterReceiver(replyReceiver);
    }

    private class FeedbackReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("feed_back_reply")) {
                syncConversation();
            }
        }
    }
}
