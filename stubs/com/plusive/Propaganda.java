// Stand-in for the com.plusive promotion SDK's entry point (com.plusive.Propaganda). There is no
// promotion service here: start shows nothing.
package com.plusive;

import android.content.Context;

public class Propaganda {
    public static void start(Context context) {
    }
}
