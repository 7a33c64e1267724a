// Stand-in for the Funmily SDK's screen helper: the display's density from its metrics.
package com.funmily.tools;

import android.content.Context;

public class ScreenSize {

    private final Context context;

    private ScreenSize(Context context) {
        this.context = context;
    }

    public static ScreenSize getInstance(Context context) {
        return new ScreenSize(context);
    }

    public int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
