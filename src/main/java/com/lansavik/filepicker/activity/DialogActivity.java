/*
 * Shows a title, a message and up to two buttons taken from intent extras. It reports the button
 * that closed it as an int code wrapped with BusHelper.wrapInt, so the caller reacts in its own
 * bus method rather than in onActivityResult. An optional third text switches the dialog into tip
 * mode, which changes the codes sent and may show a scaled tip image.
 */
package com.lansavik.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavik.filepicker.R;
import com.lansavik.general.helper.BusHelper;

public class DialogActivity extends BasePickerActivity {

	// Button codes posted on the bus when the dialog is closed
	public static final int BTN_INT_OPT = 2;
	public static final int BTN_CANCEL_OPT = 3;
	public static final int BTN_RIGHT_SDCARD_OPT = 4;
	public static final int BTN_RIGHT_DELETE_OPT = 6;

	/**
	 * Texts map by position: one sets the left button, two set left and right, and three also set
	 * the tip. None, or more than three, leaves the layout's button texts. For example, ("Cancel",
	 * "Move out") gives a plain two-button dialog. The dialog closes at once unless both title and
	 * content are non-empty.
	 */
	public static void showDialog(Activity activiy, String title, String content, String... btnTextArray) {
		Intent intent = new Intent(activiy,DialogActivity.class);
		intent.putExtra("dialog_title", title);
		intent.putExtra("dialog_content", content);
		if (btnTextArray == null || btnTextArray.length == 0);
		else if (btnTextArray.length == 1) intent.putExtra("dialog_negative_str", btnTextArray[0]);
		else if (btnTextArray.length == 2) {
			intent.putExtra("dialog_negative_str", btnTextArray[0]);
			intent.putExtra("dialog_positive_str", btnTextArray[1]);
		} else if (btnTextArray.length == 3) {
			intent.putExtra("dialog_negative_str", btnTextArray[0]);
			intent.putExtra("dialog_positive_str", btnTextArray[1]);
			intent.putExtra("dialog_sdcard_tip", btnTextArray[2]);

		}
		activiy.startActivityForResult(intent, 1);
	}

	private String title;
	private String content;
	private String negativeText;
	private String positiveText;
	private String sdcardTip;
	private boolean hasSdcardTip = false;

	@Override
	protected void onInitView() {
		setContentView(R.layout.activity_dialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusHelper.register(this);
		if (!parseArguments(getIntent())) {
			finish();
			return;
		}
		TextView titleView = (TextView) findView(R.id.title);
		TextView contentView = (TextView) findView(R.id.message);
		Button btnLeft = (Button) findView(R.id.dialog_cancel);
		Button btnRight = (Button) findView(R.id.dialog_ok);
		titleView.setText(title);
		contentView.setText(content);
		if (!TextUtils.isEmpty(negativeText)) btnLeft.setText(negativeText);
		if (!TextUtils.isEmpty(positiveText)) btnRight.setText(positiveText);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In tip mode the left button closes without sending any code.
				if (!hasSdcardTip) BusHelper.getBus().post(BusHelper.wrapInt(BTN_CANCEL_OPT));
				finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSdcardTip) {
					// The tip text doubles as a mode key. The literal "dialog_delete_tip" yields
					// BTN_RIGHT_DELETE_OPT; any other tip yields BTN_RIGHT_SDCARD_OPT.
					if ("dialog_delete_tip".equals(sdcardTip)) BusHelper.getBus().post(BusHelper.wrapInt(BTN_RIGHT_DELETE_OPT));
					else BusHelper.getBus().post(BusHelper.wrapInt(BTN_RIGHT_SDCARD_OPT));
				} else BusHelper.getBus().post(BusHelper.wrapInt(BTN_INT_OPT));
				finish();
			}
		});
		if (hasSdcardTip && !"dialog_delete_tip".equals(sdcardTip)) {
			ImageView img = (ImageView) findViewById(R.id.tv_img);
			img.setVisibility(View.VISIBLE);
			img.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// keep the tip image at a 524x434 aspect ratio
			int measuredHeight = (int) ((img.getMeasuredWidth() * 434f) / 524);
			img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));

		}

	}

	private boolean parseArguments(Intent intent) {
		if (intent == null) return false;
		title = intent.getStringExtra("dialog_title");
		content = intent.getStringExtra("dialog_content");
		negativeText = intent.getStringExtra("dialog_negative_str");
		positiveText = intent.getStringExtra("dialog_positive_str");
		// Tip mode depends on the key being present, not on its value.
		hasSdcardTip = intent.hasExtra("dialog_sdcard_tip");
		if (hasSdcardTip) sdcardTip = intent.getStringExtra("dialog_sdcard_tip");
		// False when either text is empty, which makes onCreate finish before any view is touched.
		return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(content));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusHelper.unregister(this);
	}
}
