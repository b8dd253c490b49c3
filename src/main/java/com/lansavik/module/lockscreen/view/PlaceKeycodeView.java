/*
 * Container that filters key events on the lock screen. The listed system and navigation keys are
 * consumed, back runs the exit action, and all other keys are dispatched normally.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.action.ExitKeyAction;

public class PlaceKeycodeView
  extends FrameLayout
{
  public PlaceKeycodeView(Context context)
  {
    super(context);
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Starts as consumed, so the listed keys return true on both down and up and never reach
    // children.
    boolean result = true;
    int keyCode = event.getKeyCode();
    Logger.getInstance().debug("myth" + event.getAction());
    switch (keyCode)
    {
    // 这些按键直接消费掉
    case KeyEvent.KEYCODE_HOME: 
    case KeyEvent.KEYCODE_CALL: 
    case KeyEvent.KEYCODE_ENDCALL: 
    case KeyEvent.KEYCODE_DPAD_UP: 
    case KeyEvent.KEYCODE_DPAD_DOWN: 
    case KeyEvent.KEYCODE_DPAD_LEFT: 
    case KeyEvent.KEYCODE_DPAD_RIGHT: 
    case KeyEvent.KEYCODE_DPAD_CENTER: 
    case KeyEvent.KEYCODE_CAMERA: 
    case KeyEvent.KEYCODE_MENU: 
      break;
    // Back runs the exit action once, on key up, and hides the unlock UI. It is then reported
    // unconsumed for both down and up, so the activity's own key handling still sees it.
    case KeyEvent.KEYCODE_BACK: 
      if (event.getAction() == KeyEvent.ACTION_UP)
      {
        new ExitKeyAction().perform();
        if (LockScreenActivity.getInstance() != null) {
          LockScreenActivity.getInstance().showUnlock(false);
        }
      }
      result = false;
      break;
    default: 
      result = super.dispatchKeyEvent(event);
      break;
    }
    return result;
  }
}
