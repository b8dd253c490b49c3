package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.action.ExitKeyAction;

/**
 * Container that swallows hardware keys while the lock screen is shown.
 */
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
    boolean result = true;
    int keyCode = event.getKeyCode();
    Logger.getInstance().debug("myth" + event.getAction());
    switch (keyCode)
    {
    // 这些按键直接消费掉
    case 3: 
    case 5: 
    case 6: 
    case 19: 
    case 20: 
    case 21: 
    case 22: 
    case 23: 
    case 27: 
    case 82: 
      break;
    case 4: 
      // Runs the exit action and hides the unlock view on key up only, so one press acts once.
      if (event.getAction() == 1)
      {
        new ExitKeyAction().perform();
        if (LockScreenActivity.getInstance() != null) {
          LockScreenActivity.getInstance().showUnlock(false);
        }
      }
      // Back is still reported as not handled.
      result = false;
      break;
    default: 
      result = super.dispatchKeyEvent(event);
      break;
    }
    return result;
  }
}
