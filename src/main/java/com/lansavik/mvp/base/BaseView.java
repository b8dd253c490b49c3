package com.lansavik.mvp.base;

/** A view that is handed its presenter by the presenter's constructor. */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
