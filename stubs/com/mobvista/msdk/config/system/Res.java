// Stand-in for the Mobvista SDK's resource lookup (com.mobvista.msdk.config.system.Res): the id
// of a resource of the host app by name.
package com.mobvista.msdk.config.system;

import android.content.Context;

public class Res {
    private final Context context;

    private Res(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Res getInstance(Context context) {
        return new Res(context);
    }

    /** The id of the raw resource with that name, 0 when there is none. */
    public int raw(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
