/*
 * Unlock panel over the lock screen that checks either a pattern or a numeric password, as
 * LockConfig selects. It starts disabled and fully transparent, and while disabled it intercepts
 * every touch so its inputs stay inert. The package-visible onWrongPassword and notifyUnlocked are
 * the entry points for failed and successful entries. A failure shows a hint, vibrates, counts the
 * error and sends a take-picture service intent; a success reaches the UnlockListener.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavik.R;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.lockutil.VibrateHelper;
import com.lansavik.module.lockcommon.view.LockNumView;
import com.lansavik.module.lockcommon.view.LockPatternView;
import com.lansavik.module.lockcommon.view.OnPatternListener;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.modules.settings.LockConfig;

public class UnlockScreenWindow
  extends FrameLayout
  implements LockView
{
  private Context context;
  private boolean patternMode;
  /**
   * Filled by ModuleInjector.inject in the constructor; initViews reads it, so injection must come
   * first.
   */
  @Inject("lock_config")
  private LockConfig lockConfig;
  private LockElement element;
  private View contentView;
  LockPatternView patternView;
  LockNumView numView;
  private UnlockListener unlockListener;
  protected TextView titleView;
  /**
   * Counts wrong entries and goes with each take-picture intent, so the first wrong entry sends 1.
   */
  private int errorCount = 0;
  
  /**
   * Order matters: injection before initViews, and contentView added before initViews looks up its
   * children.
   */
  public UnlockScreenWindow(Context context, LockElement lockElement)
  {
    super(context);

    ModuleInjector.inject(this);
    this.element = lockElement;
    this.element.setView(this);
    setEnabled(false);  //设置控件不能点击
    ViewCompat.setAlpha(this, 0.0F); //设置控件透明度
    this.context = getContext();
    this.contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_unlock_screen, null);
    addView(this.contentView);
    initViews();
  }
  
  /**
   * Shows the wrong-password hint, vibrates for 350 ms, raises the count, then sends the intent
   * carrying the new count.
   */
  final void onWrongPassword()
  {
    setHint2Text(R.string.lock_wrong_password);
    VibrateHelper.vibrate2(this.context, 350L);
    this.errorCount += 1;
    sendTakePictureIntent();
  }
  
  /**
   * Reports success only when a listener has been set; otherwise it does nothing.
   */
  final void notifyUnlocked()
  {
    if (this.unlockListener != null) {
      this.unlockListener.onUnlock(true);
    }
  }
  
  /**
   * Explicit service intent to the named class in that package, carrying the fixed source value 2,
   * the error count and a package tag.
   */
  private void sendTakePictureIntent()
  {
    Context context = getContext();
    Intent intent = new Intent("com.lansavik.onelocker.take_picture");
    intent.setClassName("com.lansavik.onelocker", "com.lansavik.module.applock.service.HookService");
    intent.putExtra("com.lansavik.onelocker.take_picture_from", 2);
    intent.putExtra("com.lansavik.onelocker.take_picture_error_time", this.errorCount);
    intent.putExtra("com.lansavik.onelocker.take_picture_pkg", "mark.com.lansavik.onelocker.lockscreen");
    context.startService(intent);
  }
  
  private void setHint2Text(int resId)
  {
    this.titleView.setText(resId);
  }
  
  private void setHint2Text(String text)
  {
    this.titleView.setText(text);
  }
  
  @Override
  public void refresh() {}
  
  /**
   * Reads the lock mode from config, shows the matching input, hides the other with GONE, resets
   * it and sets the title. In number mode the confirm listener gets the password as read at this
   * call, so a config change takes effect only when initViews runs again.
   */
  public void initViews()
  {
    this.patternMode = this.lockConfig.isPatternLock();
    this.patternView = ((LockPatternView)this.contentView.findViewById(R.id.gesturepwd_unlock_lockview));
    this.numView = ((LockNumView)this.contentView.findViewById(R.id.num_unlock_lockview));
    this.titleView = ((TextView)this.contentView.findViewById(R.id.gesturepwd_unlock_title));

    if (this.patternMode)
    {
      this.patternView.setOnPatternListener(this.patternListener);
      this.patternView.setVisibility(View.VISIBLE);
      this.patternView.clearPattern();
      this.numView.setVisibility(View.GONE);
    }
    else
    {
      this.patternView.setVisibility(View.GONE);
      this.numView.setVisibility(View.VISIBLE);
      this.numView.clearInput();

      this.numView.setOnConfirmListener(new NumConfirmListener(this, this.lockConfig.getPassword()));
    }
    updateTitle();
  }
  
  public void updateTitle()
  {
    // Title text follows patternMode. The numeric input is cleared in either mode, guarded for a
    // call before numView is set.
    if (this.patternMode) {
      ((TextView)findViewById(R.id.gesturepwd_unlock_title)).setText(R.string.lock_input_password);
    } else {
      ((TextView)findViewById(R.id.gesturepwd_unlock_title)).setText(R.string.lock_input_password_num);
    }
    if (this.numView != null) {
      this.numView.clearInput();
    }
  }
  
  @Override
  public IElement getElement()
  {
    return this.element;
  }
  
  @Override
  public LockLayout$LayoutParams getLockLayoutParams()
  {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if ((layoutParams instanceof LockLayout$LayoutParams)) {
      return (LockLayout$LayoutParams)layoutParams;
    }
    return null;
  }
  
  @Override
  public View getView()
  {
    return this;
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // While disabled, every touch is intercepted (true), so the pattern and number views receive
    // nothing; once enabled, normal interception applies.
    boolean result = true;
    if (isEnabled()) {
      result = super.onInterceptTouchEvent(event);
    }
    return result;
  }
  
  /**
   * These field initializers run right after super(), before the constructor body, so
   * patternListener is already set when initViews passes it to the pattern view.
   */
  Runnable clearHintRunnable = new ClearHintTask(this);
  protected OnPatternListener patternListener = new PatternListenerImpl(this);
  
  /**
   * The listener receives the result from notifyUnlocked and may be set at any time after
   * construction.
   */
  public void setUnlockListener(UnlockListener unlockListener)
  {
    this.unlockListener = unlockListener;
  }
  
}
