/*
 * Builds dialogs from one inflated layout with an optional title, message, item list, custom view
 * and up to three buttons. Builder collects settings through chained setters. create() inflates
 * the layout, runs setup steps that fill or hide each panel, then makes a CustomDialog with its
 * own style and a DialogHandler bound to it. Button clicks travel as Messages: a visible button
 * sends a copy of its stored Message, whose handler calls the listener, then always sends a
 * dismiss message. CustomDialog itself only adds a flag that stretches the window to full width
 * when it starts.
 */
package com.lansavik.baseui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavik.module.base.R;

import java.lang.ref.WeakReference;

/**
 * 自定义样式的dialog 使用的处理步骤为，先创建CustomDialog.Builder实例，通过Builder对象设置
 * 各种参数，如对话框的标题，对话框的内容(文本或其他View对象) 最后有两种方法完事dialog实例 1.
 * 调用builder.createAndShow()创建CustomDialog对象，并自动调用.show()方法显示对话框
 * 2.调用builder.create(),这时创建出来的CustomDialog对象，还需手动调用.show()方法才能显示出来
 * 
 */
public class CustomDialog extends Dialog {
	/**
	 * 是否将CustomDialog大小铺满屏幕，当宽度设置此属性的时候，将会将dialog占满屏幕
	 */
	private boolean fullWidth = false;

	/**
	 * 创建实例
	 * 
	 * @param context
	 *            上下文对象
	 * @param theme
	 *            对话框样式
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, after the base class, so the width applies each time the dialog is
		// shown. The current attributes are copied first, so only width and height change.
		if (fullWidth) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			Window window = getWindow();
			params.copyFrom(window.getAttributes());
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}

	/**
	 * Read only in onStart, so it must be set before show(). Builder.create() passes the Builder's
	 * own flag, which defaults to true.
	 */
	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	/**
	 * 创建CustomDialog的Builder工具类，用来创建CustomDialog实例
	 * 
	 * @see #CustomDialog
	 * 
	 */
	public static class Builder {
		private Context context;
		/**
		 * Passed to setItemChecked when the list is installed. The default of 0 targets the first
		 * row.
		 */
		private int checkedItem = 0;
		/**
		 * When true, rows use the single-choice layout and the list uses single choice mode. An
		 * item click then leaves the dialog open; otherwise the click also dismisses it.
		 */
		private boolean singleChoice = false;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private CharSequence neutralText;
		/**
		 * Created in create(). setButton and the button click listener both use it, so both depend
		 * on create() having run.
		 */
		private Handler handler;
		private CharSequence title;
		private CharSequence message;
		private boolean cancelable = true;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;
		/**
		 * OnClickListener here resolves to DialogInterface.OnClickListener through the enclosing
		 * Dialog class. It is called with the dialog and the clicked position.
		 */
		private OnClickListener itemListener;
		private DialogInterface.OnCancelListener cancelListener;
		private ListAdapter adapter;
		private CharSequence[] items;
		private ListView listView;

		/**
		 * Built by setButton and copied on each matching click. A null message means that button's
		 * click only dismisses.
		 */
		private Message positiveMessage;
		private Message negativeMessage;
		private Message neutralMessage;

		private View customView;

		private float density;

		/**
		 * The last dialog made by create(). The item click listener and the dismiss message act on
		 * it.
		 */
		private CustomDialog dialog;
		private View view;
		private int layoutResId = 0;

		/**
		 * Found in setupButtons. The click listener matches the clicked view against these fields
		 * by identity.
		 */
		private Button button1;
		private Button button2;
		private Button button3;
		private boolean fullWidth = true;

		/**
		 * 处理Dialog的按钮点击事件
		 */
		View.OnClickListener buttonListener = new View.OnClickListener() {

			// Message.obtain copies the stored message, so the original stays usable for later
			// clicks, since a sent message is recycled.
			public void onClick(final View v) {

				Message msg = null;

				if (v == button1 && positiveMessage != null) {
					msg = Message.obtain(positiveMessage);
				} else if (v == button2 && negativeMessage != null) {
					msg = Message.obtain(negativeMessage);
				} else if (v == button3 && neutralMessage != null) {
					msg = Message.obtain(neutralMessage);
				}

				// When the stored message targets the same handler, as those built by setButton
				// do, the listener runs before the dismiss message is handled.
				if (msg != null) {
					msg.sendToTarget();
				}

				// Dismiss the dialog
				handler.obtainMessage(1, dialog)
						.sendToTarget();
			}
		};

		/**
		 * 构造Builder,传入Dialog的上下文信息
		 * 
		 * @param context
		 *            上下文参数
		 */
		public Builder(Context context) {
			this.context = context;
			density = this.context.getResources().getDisplayMetrics().density;
		}

		/**
		 * 设置对话框标题为CharSequence类型的文本
		 * 
		 * @param title
		 *            对话框标题
		 * @return 返回Builder
		 */
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置对话框标题为指定资源的文本内容
		 * 
		 * @param resId
		 *            在资源文件中定义的文本的资源Id
		 * @return 返回Builder
		 */
		public Builder setTitle(int resId) {
			String title = context.getString(resId);
			this.title = title;
			return this;
		}

		/**
		 * 设置对话框的内容文本
		 * 
		 * @param resId
		 *            在资源文件中定义的文本的资源Id
		 * @return 返回Builder
		 */
		public Builder setMessage(int resId) {
			String msg = context.getString(resId);
			this.message = msg;
			return this;
		}

		/**
		 * 设置对话框的积极按钮的文本和点击事件处理
		 * 
		 * @param positiveText
		 *            积极按钮的文本内容
		 * @param listener
		 *            积极按钮的点击事件处理
		 * @return
		 */
		public Builder setPositiveButton(CharSequence positiveText,
				final OnClickListener listener) {
			// Only the text and listener are stored here. attachButtonMessages turns the listener
			// into a Message during create(), and the button is shown only if its text is not
			// empty.
			this.positiveText = positiveText;
			this.positiveListener = listener;

			return this;
		}

		/**
		 * 设置对话框的积极按钮的文本和点击事件处理
		 * 
		 * @param resId
		 *            在资源文件中定义的积极按钮的文本资源Id
		 * @param listener
		 *            积极按钮的点击事件处理
		 * @return
		 */
		public Builder setPositiveButton(int resId, final OnClickListener listener) {
			String text = context.getString(resId);
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置对话框的消极按钮的文本和点击事件处理
		 * 
		 * @param negativeText
		 *            消极按钮的文本内容
		 * @param listener
		 *            消极按钮的点击事件处理
		 * @return
		 */
		public Builder setNegativeButton(CharSequence negativeText,
				final OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;

			return this;
		}

		/**
		 * 设置对话框的消极按钮的文本和点击事件处理
		 * 
		 * @param resId
		 *            在资源文件中定义的消极按钮的文本资源Id
		 * @param listener
		 *            消极按钮的点击事件处理
		 * @return
		 */
		public Builder setNegativeButton(int resId, final OnClickListener listener) {
			String text = context.getString(resId);
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 设置对话框的中立按钮的文本和点击事件处理
		 * 
		 * @param neutralText
		 *            中立按钮的文本内容
		 * @param listener
		 *            中立按钮的点击事件处理
		 * @return
		 */
		public Builder setNeutralButton(CharSequence neutralText,
				final OnClickListener listener) {
			this.neutralText = neutralText;
			this.neutralListener = listener;
			return this;
		}

		/**
		 * A caller-supplied msg wins over the listener. If msg is null and l is given, a message
		 * is built on handler whose what is the button id and whose obj is the listener;
		 * DialogHandler later dispatches it. For example, BUTTON_NEGATIVE (-2) with a listener
		 * gives a message with what -2. If both are null, the slot is cleared.
		 */
		public void setButton(int whichButton, OnClickListener l, Message msg) {
			if (msg == null && l != null) {
				msg = handler.obtainMessage(whichButton, l);
			}

			switch (whichButton) {

			case DialogInterface.BUTTON_POSITIVE:
				positiveMessage = msg;
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				negativeMessage = msg;
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				neutralMessage = msg;
				break;

			default:
				// Any id other than the three DialogInterface button constants is rejected.
				throw new IllegalArgumentException("Button does not exist");
			}
		}

		/**
		 * 设置内容面板Panel中的自定义的View的实例
		 * 
		 * @param customView
		 *            自定义内容View
		 * @return
		 */
		public Builder setView(View customView) {
			// The view fills the custom frame and, when present, replaces the message and list
			// content area.
			this.customView = customView;
			return this;
		}

		public Builder setCancelable(boolean cancel) {
			cancelable = cancel;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			cancelListener = onCancelListener;
			return this;
		}

		/**
		 * 创建CustomDialog对象，只进行CustomDialog对象的创建，没有调用dialog.show()方法
		 * 
		 * @return 返回创建的CustomDialog对象
		 * @see #createAndShow()
		 */
		public CustomDialog create() {
			// Each call inflates a fresh view and overwrites view, dialog and handler, so these
			// fields always describe the latest dialog.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// get the layout inflater from the context and inflate the content
			// panel
			View view = inflater.inflate(0 == layoutResId ? R.layout.cad__custom_dialog : layoutResId, null);

			// A layoutResId of 0 selects the default layout. Any other layout must contain every
			// id the setup steps look up.
			if (view != null) {

				this.view = view;

				// Order matters. setupMessage hides contentPanel when there is no message, and the
				// list and custom-view handling below may show it again or hide it, so later steps
				// override earlier ones.
				boolean hasTitle = setupTitle();
				boolean hasMessage = setupMessage();
				boolean hasListView = setupListView();
				boolean hasButtons = setupButtons();
				boolean hasCustomPanel = setupCustomPanel();

				// A list needs contentPanel visible even without a message. Setting the custom
				// panel's weight to 0 lets the list's panel take the spare height.
				if (hasListView) {
					LinearLayout contentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
					contentPanel.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(R.id.customPanel).getLayoutParams();
					lp.weight = 0;
				}

				// A custom view takes the place of the content: contentPanel is emptied and
				// hidden, so a list and a custom view never appear together. Without a custom
				// view, the empty custom panel is hidden instead.
				if (hasCustomPanel) {

					LinearLayout contentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
					contentPanel.removeAllViews();
					view.findViewById(R.id.contentPanel).setVisibility(View.GONE);

				} else {
					// Remove the custom panel view
					view.findViewById(R.id.customPanel).setVisibility(View.GONE);
				}

				// With no visible button, the panel is also detached from the root. This assumes
				// buttonPanel is a direct child of the inflated root.
				if (!hasButtons) {
					View buttonPanel = view.findViewById(R.id.buttonPanel);
					buttonPanel.setVisibility(View.GONE);

					((ViewGroup) view).removeView(buttonPanel);
				}

				// Create the custom dialog with non-default style
				CustomDialog dialog = new CustomDialog(context,R.style.CustomDialog);
				dialog.setContentView(view);
				dialog.setFullWidth(fullWidth);
				this.dialog = dialog;
				dialog.setCancelable(cancelable);

				// Must exist before attachButtonMessages, because setButton builds its messages on
				// this handler.
				Handler oldHandler = handler;
				handler = new DialogHandler(dialog);
				positiveMessage = rebindMessage(positiveMessage, oldHandler);
				negativeMessage = rebindMessage(negativeMessage, oldHandler);
				neutralMessage = rebindMessage(neutralMessage, oldHandler);

				attachButtonMessages();

				if (null != cancelListener) {
					dialog.setOnCancelListener(cancelListener);
				}

				return dialog;
			}

			// Returned only when inflation yields null.
			return null;
		}

		/**
		 * Passing the stored message back in keeps a caller-set message; otherwise each listener
		 * becomes a new message on the current handler.
		 */
		private void attachButtonMessages() {
			setButton(DialogInterface.BUTTON_POSITIVE, positiveListener, positiveMessage);
			setButton(DialogInterface.BUTTON_NEGATIVE, negativeListener, negativeMessage);
			setButton(DialogInterface.BUTTON_NEUTRAL, neutralListener, neutralMessage);
		}

		private Message rebindMessage(Message msg, Handler oldHandler) {
			if (msg != null && oldHandler != null && msg.getTarget() == oldHandler) {
				Message copy = Message.obtain(msg);
				copy.setTarget(handler);
				return copy;
			}
			return msg;
		}

		private boolean setupCustomPanel() {
			if (null != customView) {
				FrameLayout custom = (FrameLayout) view.findViewById(R.id.custom);
				custom.addView(customView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				return true;
			}

			return false;
		}

		/**
		 * Every button gets the shared click listener whether or not it is shown. Each visible
		 * button sets one bit (positive 1, negative 2, neutral 4); for example, positive plus
		 * neutral gives 5. The method returns false only when all three texts are empty.
		 */
		private boolean setupButtons() {
			int BIT_BUTTON_POSITIVE = 1;
			int BIT_BUTTON_NEGATIVE = 2;
			int BIT_BUTTON_NEUTRAL = 4;
			int whichButtons = 0;

			button1 = (Button) view.findViewById(R.id.button1);
			button1.setOnClickListener(buttonListener);

			if (TextUtils.isEmpty(positiveText)) {
				button1.setVisibility(View.GONE);
			} else {
				button1.setText(positiveText);
				button1.setVisibility(View.VISIBLE);

				whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
			}

			button2 = (Button) view.findViewById(R.id.button2);
			button2.setOnClickListener(buttonListener);

			if (TextUtils.isEmpty(negativeText)) {
				button2.setVisibility(View.GONE);
			} else {
				button2.setText(negativeText);
				button2.setVisibility(View.VISIBLE);

				whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
			}

			button3 = (Button) view.findViewById(R.id.button3);
			button3.setOnClickListener(buttonListener);

			if (TextUtils.isEmpty(neutralText)) {
				button3.setVisibility(View.GONE);
			} else {
				button3.setText(neutralText);
				button3.setVisibility(View.VISIBLE);

				whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
			}

			// Exactly one visible button is centred between spacers. Any other mix, including
			// none, is passed to updateDividers.
			if (whichButtons == BIT_BUTTON_POSITIVE) {
				layoutSingleButton(button1);
			} else if (whichButtons == BIT_BUTTON_NEGATIVE) {
				layoutSingleButton(button2);
			} else if (whichButtons == BIT_BUTTON_NEUTRAL) {
				layoutSingleButton(button3);
			} else {
				updateDividers(whichButtons);
			}

			if (whichButtons != 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 根据按钮的显示和隐藏情况，更新分割线
		 * 
		 * @param visibleButtons
		 */
		private void updateDividers(int visibleButtons) {
			// Handles these cases: 0 hides both dividers; 3 (positive and negative) hides
			// divider2; 5 (positive and neutral) hides divider1; 6 (negative and neutral) hides
			// divider2. For 7, with all three buttons, both dividers are left as the layout
			// defines them.
			final View divider1 = view.findViewById(R.id.button_divider1);
			final View divider2 = view.findViewById(R.id.button_divider2);

			if (visibleButtons == 0) {
				// Gone
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
			} else if (visibleButtons == 3) {
				// Show divider 1
				divider2.setVisibility(View.GONE);
			} else if (visibleButtons == 5) {
				// Show divider 2
				divider1.setVisibility(View.GONE);
			} else if (visibleButtons == 6) {
				divider2.setVisibility(View.GONE);
			}
		}

		/**
		 * 布局单独的下面按钮Panel
		 * 
		 * @param button
		 *            单独显示的按钮
		 */
		private void layoutSingleButton(Button button) {

			// A weight of 0.5 together with the two visible spacers centres the single button. The
			// spacers' own weights come from the layout.
			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
			lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
			lp.weight = 0.5f;

			button.setLayoutParams(lp);

			final View leftSpacer = view.findViewById(R.id.leftSpacer);
			leftSpacer.setVisibility(View.VISIBLE);

			final View rightSpacer = view.findViewById(R.id.rightSpacer);
			rightSpacer.setVisibility(View.VISIBLE);

			final View button1_divider = view.findViewById(R.id.button_divider1);
			final View button2_divider = view.findViewById(R.id.button_divider2);

			// Hide the dividers
			button1_divider.setVisibility(View.GONE);
			button2_divider.setVisibility(View.GONE);
		}

		/**
		 * 安装自定义的ListView
		 * 
		 * @param listAdapter
		 *            使用在ListView中listAdapter对象
		 */
		private void installListView(ListAdapter listAdapter) {
			// The list replaces the message scroll view inside contentPanel, so a message and a
			// list are never shown together.
			LinearLayout contentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);

			// have to remove the scrollview in order to properly add the listview to the linearlayout
			contentPanel.removeView(view.findViewById(R.id.scrollView));

			listView = (ListView) LayoutInflater.from(context).inflate(R.layout.cad__custom_dialog_listview, null);

			final int choiceMode = singleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;

			listView.setChoiceMode(choiceMode);

			// Remove the cache color hint on the listview
			listView.setCacheColorHint(0);

			contentPanel.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			// Height 0 with weight 1 makes contentPanel fill the dialog height left over by the
			// other panels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			contentPanel.setLayoutParams(lp);

			listView.setAdapter(listAdapter);
			listView.setItemChecked(checkedItem, true);

			// Do we have an custom itemlistener
			if (null != itemListener) {
				// Installed only when itemListener is set. In plain mode a click also dismisses
				// the dialog; in single-choice mode the dialog stays open for further picks.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						itemListener.onClick(dialog, position);

						if (!singleChoice) {
							dialog.dismiss();
						}
					}
				});
			}
		}

		/**
		 * 设置ListView到内容Panel中
		 * 
		 * @return ListView对象设置成功则返回true，否则为false
		 */
		private boolean setupListView() {
			// A supplied adapter takes priority over items. With neither, no list is installed and
			// false is returned. Rows put their text in android.R.id.text1.
			final int layout = singleChoice ? R.layout.cad__select_dialog_singlechoice
					: R.layout.cad__select_dialog_item;

			ListAdapter adapter;

			if (this.adapter == null) {
				if (items == null) {
					return false;
				}
				
				adapter = new ArrayAdapter<CharSequence>(context, layout, android.R.id.text1, items) {
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						return view;
					}
				};
			} else {
				adapter = this.adapter;
			}

			installListView(adapter);

			return true;
		}

		/**
		 * 设置对话框的内容文本
		 * 
		 * @return 内容文本设置成功，则为true
		 */
		private boolean setupMessage() {
			// An empty or null message hides contentPanel; create() may show it again for a list.
			if (!TextUtils.isEmpty(this.message)) {
				TextView messageView = (TextView) view.findViewById(R.id.message);
				messageView.setText(this.message);

				return true;
			} else {
				view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
			}

			return false;
		}

		/**
		 * 设置Title的文本内容
		 * 
		 * @return Title文本内容设置成功，则为true
		 */
		private boolean setupTitle() {
			// An empty or null title hides the whole title panel, not just the text.
			if (!TextUtils.isEmpty(this.title)) {
				TextView titleView = (TextView) view.findViewById(R.id.title_message);
				titleView.setText(this.title);

				return true;
			} else {
				view.findViewById(R.id.title_panel).setVisibility(View.GONE);
			}

			return false;
		}

		/**
		 * 创建CustomDialog对象，并立即显示出来
		 * 
		 * @return 返回该CustomDialog
		 * @see #create()
		 */
		public CustomDialog createAndShow() {
			CustomDialog dialog = create();

			dialog.show();
			return dialog;
		}

		/**
		 * 执行Dialog的按钮点击事件的的Handler
		 */
		private static final class DialogHandler extends Handler {

			/**
			 * Held weakly so queued messages do not keep the dialog alive. If it has been
			 * collected, get() returns null and the listener receives null.
			 */
			private WeakReference<DialogInterface> dialogRef;

			public DialogHandler(DialogInterface dialog) {
				dialogRef = new WeakReference<DialogInterface>(dialog);
			}

			@Override
			public void handleMessage(Message msg) {
				// what 1 is the dismiss request from the click listener and carries the dialog
				// itself in obj. The button ids are negative constants (-1 to -3), so they never
				// collide with 1.
				switch (msg.what) {

				case DialogInterface.BUTTON_POSITIVE:
				case DialogInterface.BUTTON_NEGATIVE:
				case DialogInterface.BUTTON_NEUTRAL:
					((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
					break;

				case 1:
					// Dismiss
					((DialogInterface) msg.obj).dismiss();
					break;
				}
			}
		}
	}
}
