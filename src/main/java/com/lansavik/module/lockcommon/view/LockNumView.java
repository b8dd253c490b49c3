/*
 * A four-digit PIN pad. A twelve-key grid (1–9, a hidden blank cell, 0 and a delete key) feeds
 * digits into a buffer, and four indicator lights show how many digits have been entered. A
 * listener is told of each key press and asked to check the full four digits. The shared
 * inputLocked flag blocks new digits while the lights are being cleared or the shake animation
 * runs. A "blue" styleType selects the item layout, the light backgrounds and the delete icon.
 * When the view is disabled, all touches are kept away from the keys.
 */
package com.lansavik.module.lockcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockcommon.R;

import java.util.ArrayList;
import java.util.List;

public class LockNumView extends RelativeLayout {

    /**
     * Used here only as the monitor for addDigit; nothing is posted to it.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Stays true during clearAfterDelay's 200 ms wait and during the shake animation. addDigit
     * ignores digits while it is set, but deleteDigit does not check it.
     */
    private boolean inputLocked = false;
    /**
     * Holds at most four characters. clearAfterDelay replaces it with a new buffer rather than
     * emptying it.
     */
    private StringBuffer input = new StringBuffer(4);
    private View lightsLayout;
    private View light1;
    private View light2;
    private View light3;
    private View light4;
    private OnConfirmListener confirmListener;
    private boolean enabled = true;
    private boolean blueStyle;

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public LockNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View numLockView = inflater.inflate(R.layout.layout_num_lock, null, false);

        lightsLayout = numLockView.findViewById(R.id.lock_lights_layout);
        light1 = lightsLayout.findViewById(R.id.lock_iv_light1);
        light2 = numLockView.findViewById(R.id.lock_iv_light2);
        light3 = numLockView.findViewById(R.id.lock_iv_light3);
        light4 = numLockView.findViewById(R.id.lock_iv_light4);
        GridView gridView = (GridView) numLockView.findViewById(R.id.lock_grid_view);

        // Reuses LockPatternView's styleable, so the same styleType attribute works on both views.
        // Any value other than "blue", including none at all, gives the white style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        String styleType = typedArray.getString(R.styleable.LockPatternView_styleType);
        typedArray.recycle();

        int resId = R.layout.layout_num_white_style_item;
        if ("blue".equals(styleType)) {
            resId = R.layout.layout_num_blue_style_item;
            blueStyle = true;
            setLightsBackground(true);
        } else {
            setLightsBackground(false);
        }
        gridView.setAdapter(new NumberAdapter(context, resId, getNumbers()));

        // getView reads this when the grid lays out its cells, which happens after the constructor
        // has finished.
        screenWidth = DisplayHelper.getScreenWidth();

        addView(numLockView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setLightsSelected(false, false, false, false);
    }

    /**
     * The buffer is cleared at once, but the lights turn off only after the 200 ms delay.
     */
    public void clearInput() {
        clearAfterDelay();
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Returning true while disabled makes this layout take every touch, so the grid keys receive
     * none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !enabled;
    }

    private void setLightsBackground(boolean b) {
        if (light1 != null && light2 != null && light3 != null && light4 != null) {
            if (b) {
                light1.setBackgroundResource(R.drawable.selector_num_lock_b);
                light2.setBackgroundResource(R.drawable.selector_num_lock_b);
                light3.setBackgroundResource(R.drawable.selector_num_lock_b);
                light4.setBackgroundResource(R.drawable.selector_num_lock_b);
            } else {
                light1.setBackgroundResource(R.drawable.selector_num_lock_w);
                light2.setBackgroundResource(R.drawable.selector_num_lock_w);
                light3.setBackgroundResource(R.drawable.selector_num_lock_w);
                light4.setBackgroundResource(R.drawable.selector_num_lock_w);
            }
        }

    }

    private void setLightsSelected(boolean i, boolean j, boolean k, boolean l) {
        if (light1 != null && light2 != null && light3 != null && light4 != null) {
            light1.setSelected(i);
            light2.setSelected(j);
            light3.setSelected(k);
            light4.setSelected(l);
        }
    }

    /**
     * With fewer than four digits, the digit is appended and the matching light is lit. With four
     * already stored, the digit is dropped, yet onInput still fires with the same four digits and
     * check runs again. For example, "123" plus "4" lights light4 and reports "1234". If check
     * then returns false, the input is cleared after the delay.
     */
    @SuppressWarnings({"UnusedAssignment"})
    private void addDigit(String c) {
        // Serializes updates to the buffer and lights between concurrent callers of addDigit.
        synchronized (handler) {
            if (!inputLocked) {
                int count = input.length();
                if (count < 4) {
                    input.append(c);
                    count = input.length();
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
                    confirmListener.onInput(input.toString());
                }
                // The full code is only checked at exactly four digits. A false result clears the
                // input, while true leaves all four digits in place.
                if (count == 4) {
                    if (confirmListener != null && !confirmListener.check(input.toString())) {
                        clearAfterDelay();
                    }
                }
            }
        }
    }

    public void shake() {
        shakeView(lightsLayout);
    }

    /**
     * Locks new digits only for the length of the animation; the digits already typed stay in the
     * buffer.
     */
    private void shakeView(View view) {
        if (view != null) {
            inputLocked = true;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_x);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inputLocked = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * Because the buffer is replaced immediately, a delete or length read straight after sees zero
     * digits. The lights follow 200 ms later through a runnable posted on light4, and inputLocked
     * stays true until then.
     */
    private void clearAfterDelay() {
        input = new StringBuffer(4);
        inputLocked = true;
        light4.postDelayed(new Runnable() {
            public void run() {
                light1.setSelected(false);
                light2.setSelected(false);
                light3.setSelected(false);
                light4.setSelected(false);
                inputLocked = false;
            }
        }, 200);
    }

    /**
     * Does nothing at zero or four digits, so a complete entry cannot be edited, only cleared.
     * Otherwise it turns off the light one past the new length, e.g. going from 3 digits to 2
     * turns off light3.
     */
    private void deleteDigit() {
        int len = input.length();
        if (len != 0 && len != 4) {
            input.deleteCharAt(input.length() - 1);
            len = input.length();
            if (len == 2) {
                light3.setSelected(false);
            } else if (len == 1) {
                light2.setSelected(false);
            } else if (len == 0) {
                light1.setSelected(false);
            }
        }
    }

    /**
     * Returns twelve entries in grid order. The empty string becomes the hidden cell, and
     * "confirm_button" becomes the delete key because the click listener maps it to deleteDigit.
     */
    private List<String> getNumbers() {
        List<String> elements = new ArrayList<String>();
        for (int i = 1; i < 10; i++) {
            elements.add(i + "");
        }
        elements.add("");
        elements.add("0");
        elements.add("confirm_button");
        return elements;
    }

    public interface OnConfirmListener {
        /**
         * return true to continue input process, false to
         * interrupt(and clear) the input process.
         *
         * @param input The input so far.
         */
        boolean check(String input);

        /**
         * Called after each digit key press, including the fourth and any press after four, and
         * before check.
         */
        void onInput(String input);
    }

    /**
     * Cells are sized against a 720-unit reference width using this value.
     */
    int screenWidth = 0;

    class NumberAdapter extends ArrayAdapter<String> {

        /**
         * Each cell's tag holds its key string, so one listener serves every cell.
         */
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = (String) v.getTag();
                if ("confirm_button".equals(num)) {
                    deleteDigit();
                } else {
                    addDigit(num);
                }
            }
        };
        private int itemLayout;

        NumberAdapter(Context context, int itemLayout, List<String> numbers) {
            super(context, itemLayout, numbers);
            this.itemLayout = itemLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(itemLayout, parent, false);
            }
            // Visibility is reset here because a recycled view may have been the hidden blank
            // cell.
            view.setVisibility(View.VISIBLE);
            String num = getItem(position);
            TextView buttonView = (TextView) view.findViewById(R.id.lock_button);
            final View imgView = view.findViewById(R.id.lock_img);

            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Cells get 100 units of side per 720 of screen width, e.g. a 1080 px wide screen
            // gives square cells of 150 px.
            layoutParams.height = (int) (screenWidth / 720f * 100);
            layoutParams.width = layoutParams.height;

            view.setTag(num);
            view.setOnClickListener(clickListener);
            buttonView.setVisibility(View.VISIBLE);

            if ("confirm_button".equals(num)) {
                // The blue style uses ic_number_back, while the white style uses
                // ic_number_back_blue.
                if (blueStyle) {
                    imgView.setBackgroundResource(R.drawable.ic_number_back);
                } else {
                    imgView.setBackgroundResource(R.drawable.ic_number_back_blue);
                }

                imgView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(num)) {
                buttonView.setText(num);
                imgView.setVisibility(View.GONE);

            } else {
                // The blank entry is hidden. Its click listener is still set, but a GONE view
                // receives no touches.
                buttonView.setVisibility(View.INVISIBLE);
                imgView.setVisibility(GONE);
                view.setVisibility(GONE);
            }
            return view;
        }

    }
}
