package com.velbenix.recommend.reapp;

import com.lansavik.modules.loading.StateTag;

/** The loading module's tag, wrapped so the recommend module can tell its own tag apart. */
public class DownloadListener implements StateTag {
    private final StateTag wrapped;

    public DownloadListener(StateTag wrapped) {
        this.wrapped = wrapped;
    }

    public StateTag getWrapped() {
        return wrapped;
    }
}
