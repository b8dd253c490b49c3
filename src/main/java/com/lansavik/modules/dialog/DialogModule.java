/*
 * Module contract, configurable through Gson and with a ready state, that shows a dialog built
 * from a DialogConfig.
 */
package com.lansavik.modules.dialog;

import android.content.Context;

import com.lansavik.baseui.framework.GsonConfigurable;
import com.lansavik.baseui.framework.ReadyModule;

import z.hol.dialog.DialogConfig;

public interface DialogModule extends GsonConfigurable, ReadyModule {
    void showDialog(Context context, DialogConfig dialogConfig);
}
