/*
 * Posts System.exit(0) to the context's main looper, so the process ends after the messages
 * already queued there have run.
 */
package com.zenbevio.lifecycle;

import android.content.Context;
import android.os.Handler;

public class t {
    public static void c(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        });
    }
}
