package com.lansavik.module.applock.text;

import com.lansavik.general.helper.BusHelper;

/**
 * Posts an empty BusEvent to the shared bus when run.
 */
class TextWidthCache$1 implements Runnable {
    @Override
    public void run() {
        BusHelper.getBus().post(new BusEvent());
    }
}
