/*
 * Shows a caller-supplied view in a sliding bottom panel over an activity. The panel is created on
 * the first show and added once to the activity's content frame, or to the decor view if that
 * frame is missing. Each show makes the panel visible before its slide-up starts. A hide asks the
 * panel to animate down, and the panel's end-of-animation callback then sets it to GONE. Call
 * setContent before show, because showing does nothing while content is null.
 */
package com.lansavik.baseui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BottomSlideController implements BottomSlideView.SlideAnimationListener {

    private BottomSlideView slideView;

    private View content;
    private ViewGroup parent;
    private Activity activity;
    /**
     * Guards addView so the panel joins the parent only once, since adding a view that already has
     * a parent throws.
     */
    private boolean attached = false;

    public BottomSlideController(Activity activity) {
        this.activity = activity;
        resolveParent((ViewGroup)null);
    }
    /**
     * 你只需要处理好你的content的交互和显示即可。内部容器会自动实现动画和交互
     * @param content  内容块，放入到内部容器
     */
    public void setContent(View content) {
        this.content = content;
    }

    /**
     * A null argument falls back to the window's content frame, or to the decor view when that
     * frame is not found; the constructor always takes this path.
     */
    private void resolveParent(ViewGroup parent){
        if(parent != null){
            this.parent = parent;
        } else {
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            this.parent = (ViewGroup)decor.findViewById(android.R.id.content);
            if(this.parent == null) {
                this.parent = decor;
            }
        }

    }

    /**
     * 获取当前状态
     * @see com.lansavik.baseui.view.BottomSlideView
     *  public static final int STATE_HIDE = 0;
     *  public static final int STATE_SHOWING = 1;
     *  public static final int STATE_HIDING = 2;
     */
    public int getSlideState(){
        return slideView != null ? slideView.getState() : BottomSlideView.STATE_HIDE;
    }

    public BottomSlideView getSlideView(){
        return this.slideView;
    }

    public boolean isSlideShown(){
        return getSlideState() == BottomSlideView.STATE_SHOWING;
    }

    public void show() {
        showSlide(true);
    }

    public void showSlide(boolean animation) {
        // Any state other than STATE_SHOWING counts as hidden here, including STATE_HIDING, which
        // the panel keeps after a hide.
        if (!isSlideShown() && content != null) {
            ensureSlideView();
            if ( !attached ){
                parent.addView(slideView);
                attached = true;
            }
            slideView.setVisibility(View.VISIBLE);
            slideView.show(animation);
        }
    }



    public void hide() {
        hideSlide(true);
    }


    public void hideSlide(boolean animation){
        if ( slideView != null ){
            slideView.hideAnimated(animation);
            //不需要动画时,不等回调,直接隐藏视图
            if ( !animation ){
                hideSlideView();
            }
        }
    }

    private void hideSlideView(){
        slideView.setVisibility(View.GONE);
    }

    private BottomSlideController ensureSlideView(){

        if ( slideView == null ){
            slideView = new BottomSlideView(activity);
            slideView.setSlideAnimationListener(this);
        }
        // Runs on every show, so the container is emptied and the current content is added again,
        // which also picks up a view swapped in by setContent.
        slideView.setContentView(content);

        return this;
    }


    @Override
    public void onSlideStart(BottomSlideView view) {

    }

    @Override
    public void onSlideEnd(BottomSlideView view) {
        // Only the hide animation carries the panel's listener, so this runs when the slide-down
        // ends.
        hideSlideView();
    }
}
