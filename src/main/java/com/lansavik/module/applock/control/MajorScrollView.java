/*
 * ScrollView whose height is capped by a bound computed once during construction. With a positive
 * majorMaxHeight attribute, the bound is the screen height minus that many dp. When the attribute
 * is absent, zero or negative, the bound is half the screen height. onMeasure turns the bound into
 * an AT_MOST height spec, so shorter content wraps and taller content scrolls.
 */
package com.lansavik.module.applock.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.ScreenUtils;

  public class MajorScrollView extends ScrollView {

      private Context context;
      private int maxHeight;

      public MajorScrollView(Context context) {
          super(context);
          init(context, null);
      }

      public MajorScrollView(Context context, AttributeSet attrs) {
          super(context, attrs);
          init(context, attrs);
      }

      public MajorScrollView(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
          init(context, attrs);
      }

      private void init(Context con, AttributeSet attrs) {
          context = con;
          if (attrs != null) {
              TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.majorControl);
              float value = ta.getFloat(R.styleable.majorControl_majorMaxHeight, 0.0f);
              // The TypedArray is recycled as soon as the one attribute has been read, before any
              // screen math.
              ta.recycle();
              if (value > 0.0f) {
                  // For example, a 1920-pixel screen and a value that dpToPx turns into 300 pixels
                  // give a maximum height of 1620.
                  maxHeight = ScreenUtils.getScreenSize(context).y - ScreenUtils.dpToPx(context, value);
              } else {
                  maxHeight = ScreenUtils.getScreenSize(context).y / 2;
              }
          } else {
              maxHeight = ScreenUtils.getScreenSize(context).y / 2;
          }
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

          try {
              // The parent's height spec is thrown away entirely, so even an EXACTLY height from
              // the parent becomes AT_MOST the computed bound.
              heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                      MeasureSpec.AT_MOST);
          } catch (Exception e) {
              Logger.getInstance().error(e.getMessage());
          }
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

  }
