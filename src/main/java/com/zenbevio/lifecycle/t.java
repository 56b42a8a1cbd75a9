package com.zenbevio.lifecycle;

import android.content.Context;

public class t {
    public static void c(Context context) {
    }
}
