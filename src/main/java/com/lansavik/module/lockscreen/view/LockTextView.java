/*
 * Text view for a TextElement on the lock screen. It binds itself to the element, tells the
 * element when it enters and leaves a window, and reloads its text on attach and on each refresh
 * through a posted RefreshTextTask.
 */
package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.bean.element.TextElement;

public class LockTextView
  extends TextView
  implements LockView
{
  private TextElement element;
  
  public LockTextView(Context context, LockElement lockElement)
  {
    super(context);
    // The cast throws ClassCastException if the element passed in is not a TextElement.
    this.element = ((TextElement)lockElement);
    this.element.setView(this);
    // TOP|LEFT for align mode 0 or less; CENTER_VERTICAL|LEFT otherwise.
    if (this.element.getAlignMode() <= 0) {
      setGravity(Gravity.TOP | Gravity.LEFT);
    } else {
      setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }
  }
  
  @Override
  public void refresh()
  {
    // Posting puts the text update on this view's message queue, so the update runs on the UI
    // thread whichever thread calls refresh.
    post(new RefreshTextTask(this));
  }
  
  public void resetText()
  {
    // Delegates to the element only; this method sets no text on the view itself.
    this.element.reset();
  }
  
  @Override
  public TextElement getElement()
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
    // The element is told it is attached before the first refresh is posted.
    this.element.notifyAttached();
    refresh();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.element.notifyDetached();
  }
}
