package com.lansavik.mvp.base;

/** A presenter; detach stops its work once the view goes away. */
public interface BasePresenter {
    void detach();
}
