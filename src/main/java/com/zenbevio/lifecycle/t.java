package com.zenbevio.lifecycle;

import android.content.Context;
import android.os.Handler;

public class t {
    public static void c(Context context) {
        new Handler(context.getMainLooper()).post(new t$1());
    }
}
