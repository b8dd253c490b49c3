/*
 * Web page activity with a custom empty view, where tapping the root_tip view reloads the page;
 * launch passes the URL and title as extras.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lansavik.majorui.WebActivity;
import com.lansavik.module.applock.R;

public class MyWebActivity extends WebActivity {

	protected boolean isFeatureEnabled() {
		return true;
	}

	/**
	 * addStack adds FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an
	 * activity.
	 */
	public static void launch(Context context, String url,
			String title, boolean addStack) {
		Intent intent = new Intent(context, MyWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		if (addStack) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.layout_hot_empty_view, null, false));
		// Tapping the root_tip view calls reload.
		findView(R.id.root_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}
}
