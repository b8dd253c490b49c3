/*
 * Placeholder view for a lock element that draws nothing. It still takes part in layout and
 * reports attach and detach to its element.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lansavik.module.lockscreen.bean.element.LockElement;

public class LockVirtualView
  extends View
  implements LockView
{
  private LockElement element;
  
  public LockVirtualView(Context context, LockElement lockElement)
  {
    super(context);
    this.element = lockElement;
    this.element.setView(this);
    // Lets the framework skip drawing this view; onDraw is empty as well.
    setWillNotDraw(true);
  }
  
  @Override
  public void refresh() {}
  
  @Override
  public LockElement getElement()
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
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.element.notifyAttached();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.element.notifyDetached();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {}
}
