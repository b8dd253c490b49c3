/*
 * A custom view with a four-digit PIN pad. It inflates a layout that holds four indicator lights
 * and a GridView of keys, and it picks white or blue drawables from the styleType attribute.
 * Digits come in through appendDigit and leave through deleteDigit, and these two keep inputBuffer
 * and the lit lights in step. The OnConfirmListener sees every change and gets the code once four
 * digits are in. A refused code, reset() or a shake sets inputLocked, and appendDigit then ignores
 * keys until something sets it back to false.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.module.applock.R;

import java.util.ArrayList;
import java.util.List;

public class LockNumView extends RelativeLayout {
	private Handler handler = new Handler();
	Context context;
	/**
	 * When true, appendDigit drops every key. It is set by shakeView and resetInput.
	 */
	boolean inputLocked = false;

	/**
	 * Digits typed so far, at most four. Its length decides which lights are selected.
	 */
	private StringBuffer inputBuffer = new StringBuffer(4);

	private View lightsLayout;
	ImageView light1;
	ImageView light2;
	ImageView light3;
	ImageView light4;
	int screenWidth;

	private OnConfirmListener confirmListener;
	boolean blueStyle;

	public LockNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		
		// Inflated without a parent, then added below with MATCH_PARENT params, so this view is
		// its only container.
		View view = inflater.inflate(R.layout.layout_num_lock, null, false);
		lightsLayout = view.findViewById(R.id.lock_lights_layout);
		light1 = (ImageView) view.findViewById(R.id.lock_iv_light1);
		light2 = (ImageView) view.findViewById(R.id.lock_iv_light2);
		light3 = (ImageView) view.findViewById(R.id.lock_iv_light3);
		light4 = (ImageView) view.findViewById(R.id.lock_iv_light4);
		
		GridView gv = (GridView) view.findViewById(R.id.lock_grid_view);
		
		// Read from the LockPatternView styleable. Any value other than "blue", null included,
		// gives the white style.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		String styleType = ta.getString(R.styleable.LockPatternView_styleType);
		ta.recycle();
		
		int itemLayourResId = R.layout.layout_num_white_style_item;
		if ("blue".equals(styleType)) {
			itemLayourResId = R.layout.layout_num_blue_style_item;
			blueStyle = true;
			setLightsBackground(true);
		} else setLightsBackground(false);
		NumberAdapter np = new NumberAdapter(this, context, itemLayourResId,getNumbers());
		gv.setAdapter(np);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // This uses integer division. A 1080 px wide screen gives 1080/720 = 1, so 10 dp of row
        // spacing; any width under 720 px gives 0 dp.
        gv.setVerticalSpacing(DensityUtils.dpToPx(context, screenWidth/720 *10));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Every light starts off, matching the empty buffer.
        setLightStates(false, false, false, false);
	}
	
	private void shakeView(View target) {
		if (null != target) {
			// Input is locked before the animation starts.
			inputLocked = true;
			Animation shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.shake_x);
			shakeAnimation.setAnimationListener(new ShakeAnimationListener(this));

			
			target.startAnimation(shakeAnimation);
		}
	}

	void appendDigit(String digit) {
		// Buffer and light updates run under the handler's monitor, so two calls can't interleave
		// their edits.
		synchronized (handler) {
			if (!inputLocked) {
				int count = inputBuffer.length();// 已经输入的 个数。
				
				// A fifth key is not stored, but the code below still runs with count 4. The
				// listener is notified and asked to confirm the same four digits again.
				if (count < 4) {
					inputBuffer.append(digit);
					count = inputBuffer.length();
				}
				if (count == 1) {
					light1.setSelected(true);
				} else if (count == 2) {
					light2.setSelected(true);
				} else if (count == 3) {
					light3.setSelected(true);
				} else if (count == 4) {
					light4.setSelected(true);
				}

				if (confirmListener != null) {
					confirmListener.onInputChanged(inputBuffer.toString());
				}

				// If onConfirm returns false, the code counts as refused and resetInput runs. If
				// it returns true, the buffer stays full, so deleteDigit ignores it.
				if (count == 4 && confirmListener != null) {
					if (!confirmListener.onConfirm(inputBuffer.toString())) {
						resetInput();
					}
				}
			}
		}
	}

	private void setLightStates(boolean l1, boolean l2, boolean l3, boolean l4) {
		if (null == light1 || null == light2 || null == light3 || null == light4) {
			return;
		}

		light1.setSelected(l1);
		light2.setSelected(l2);
		light3.setSelected(l3);
		light4.setSelected(l4);

	}

	private void resetInput() {
		// The buffer empties at once, but the lights stay as they are. Input stays locked until
		// the runnable posted on light4 runs about 200 ms later.
		inputBuffer = new StringBuffer(4);
		inputLocked = true;

		light4.postDelayed(new ClearInputRunnable(this), 200);
	}

	final void deleteDigit() {
		int count = inputBuffer.length();
		// a complete code is not edited any more
		if (count == 0 || count == 4) {
			return;
		}

		inputBuffer.deleteCharAt(inputBuffer.length() - 1);
		count = inputBuffer.length();
		// Only the light for the removed position goes off. For example, "12" becomes "1", count
		// 1, and light2 goes off. Count 3 needs no case, because deleting from four digits is
		// refused above.
		if (count == 2) {
			light3.setSelected(false);
		} else if (count == 1) {
			light2.setSelected(false);
		} else if (count == 0) {
			light1.setSelected(false);
		}
	}

	public void reset() {
		resetInput();
	}
	
	/**
	 * Twelve key labels in order: 1 to 9, an empty cell, 0, then the "confirm_button" marker.
	 */
	private List<String> getNumbers(){
		List<String> lists = new ArrayList<String>();
		
		for(int i =1; i < 10 ;i++){
			lists.add("" + i);
		}
		
		lists.add("");
		lists.add("0");
		lists.add("confirm_button");
		return lists;
	}

	public void shakeLights() {
		shakeView(lightsLayout);
	}

	public void setOnConfirmListener(OnConfirmListener setOnConfirmListener) {
		confirmListener = setOnConfirmListener;
	}
	
	private void setLightsBackground(boolean isBlueStyle) {
		if (null == light1 || null == light2 || null == light3 || null == light4) {
			return;
		}else if (isBlueStyle){
			light1.setBackgroundResource(R.drawable.selector_num_lock_b);
			light2.setBackgroundResource(R.drawable.selector_num_lock_b);
			light3.setBackgroundResource(R.drawable.selector_num_lock_b);
			light4.setBackgroundResource(R.drawable.selector_num_lock_b);
		} else{
			light1.setBackgroundResource(R.drawable.selector_num_lock_w);
			light2.setBackgroundResource(R.drawable.selector_num_lock_w);
			light3.setBackgroundResource(R.drawable.selector_num_lock_w);
			light4.setBackgroundResource(R.drawable.selector_num_lock_w);
		}

	}
}
